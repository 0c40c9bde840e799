/*
 * Runs patching off the main thread. startPatch puts the Patch in an intent, onStartCommand hands
 * it to ExecutorHolder, and the static patch method downloads, verifies and installs it. Each
 * stage runs only while error is still null, so the reason sent in the single PatchReporter result
 * is the first failure's. install writes into TinkerSwapHelper's write folder between startUpdate
 * and finishUpdate, and saves the apk structure, CRCs, md5, version, OTA fingerprint and app
 * version in TinkerConfig before the swap.
 */
package com.qualator.tinker.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jalnelix.tinker.PatchManager;
import com.jalnelix.tinker.TinkerConfig;
import com.jalnelix.tinker.TinkerScanner;
import com.jalnelix.tinker.TinkerSwapHelper;
import com.jalnelix.tinker.broadcast.TinkerBroadcastReceiver;
import com.jalnelix.tinker.log.Logger2;
import com.jalnelix.tinker.tuple.ThreeTuple;
import com.jalnelix.tinker.util.FileCrc;
import com.qualator.tinker.common.filter.PathFilter;
import com.qualator.tinker.common.util.FileUtils;
import com.qualator.tinker.patch.PatchBuilder;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the patch named by the config, checks its md5 and its signature against the app's
 * own certificate, builds tinker.apk from the installed apk with PatchBuilder into the write side
 * of TinkerSwapHelper, stores the patch state in TinkerConfig and swaps sides. The patch loads at
 * the next start; TinkerBroadcastReceiver ends the app once it is in the background.
 */
public class PatchService extends Service {
    private static final String TAG = "Tinker.PatchService";

    /**
     * Delegates to PatchManager; the service keeps no patching state of its own.
     */
    public static boolean isPatching(Context context) {
        return PatchManager.isPatching(context);
    }

    /**
     * Patch is Serializable, so it can travel as an intent extra and be read back in
     * onStartCommand.
     */
    public static void startPatch(Context context, Patch patch) {
        Intent intent = new Intent(context, PatchService.class);
        intent.putExtra("patch", patch);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent, or one without the extra, gives a null patch, and the task then only
        // stops the service.
        final Patch patch = intent == null ? null : (Patch) intent.getSerializableExtra("patch");
        ExecutorHolder.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (patch != null) {
                        patch(getApplicationContext(), patch);
                    }
                } finally {
                    // stopSelf with this start id stops the service only if no newer start request
                    // has arrived, so an overlapping request is not cut short.
                    stopSelf(startId);
                }
            }
        });
        // If the process is killed mid-patch the service is not restarted; a new startPatch call
        // is needed.
        return START_NOT_STICKY;
    }

    /**
     * Returns true only when download, md5 check, signature check and install all pass; start time
     * and memory are taken first so the report covers the whole attempt.
     */
    static boolean patch(Context context, Patch patch) {
        long start = System.currentTimeMillis();
        int memoryStart = new MemoryProbe(context).currentMemoryUsage();
        File patchFile = new File(TinkerSwapHelper.getPatchFolder(context, true), "patch.zip");
        String error = download(patch.url, patchFile) ? null : "download failed";
        if (error == null && !PatchVerifier.verifyMd5(patchFile, patch.md5)) {
            error = "md5 mismatch";
        }
        if (error == null && !PatchVerifier.verifyPatchSignature(context, patchFile)) {
            error = "signature mismatch";
        }
        if (error == null) {
            error = install(context, patch, patchFile);
        }
        Logger2.error(TAG, "patch " + patch.version + " result:" + (error == null ? "ok" : error));
        PatchReporter.reportResult(context, error == null, patch.version, start, memoryStart, error);
        return error == null;
    }

    private static boolean download(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // Any code other than 200 gives false without reading the body; exceptions, including
            // the 10 s connect and 30 s read timeouts, are logged and also give false.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK
                    && FileUtils.copyToFile(connection.getInputStream(), file);
        } catch (Exception e) {
            Logger2.error(TAG, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Builds a verified patch into the write side and makes it the read side. Returns null on
     * success, else why it failed.
     */
    static String install(Context context, Patch patch, File patchFile) {
        // startUpdate runs before anything is written into the write folder; only the success path
        // below reaches finishUpdate.
        TinkerSwapHelper.startUpdate(context);
        File folder = TinkerSwapHelper.getWriteFolder(context, false);
        File apk = new File(folder, "tinker.apk");
        File oldApk = new File(context.getApplicationInfo().sourceDir);
        // The new apk is rebuilt from the installed apk plus the patch, with every path accepted;
        // a null tuple or a false first element means no usable apk.
        ThreeTuple<Boolean, File, String> built = PatchBuilder.patch(oldApk, apk, patchFile, PathFilter.ACCEPT_ALL);
        if (built == null || !built.getFirst()) {
            return "build failed";
        }
        try {
            TinkerScanner.APK struct = TinkerScanner.scan(apk);
            File lib = new File(folder, "lib");
            // Native libraries are copied out only when the scanned apk holds .so files; a
            // negative count from the copier counts as failure.
            if (struct.hasSo && NativeLibCopier.copyNativeLibs(apk, lib, struct.supportAbis) < 0) {
                return "copy native libs failed";
            }
            // CRCs of the apk and of each file directly inside dex and lib are keyed by absolute
            // path; a missing directory makes listFiles return null and is skipped.
            Map<String, Long> crcMap = new HashMap<String, Long>();
            crcMap.put(apk.getAbsolutePath(), FileCrc.computeCrc(apk));
            for (File dir : new File[]{new File(folder, "dex"), lib}) {
                File[] files = dir.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    crcMap.put(files[i].getAbsolutePath(), FileCrc.computeCrc(files[i]));
                }
            }
            // All state is saved before finishUpdate; an exception in any save returns "store
            // failed" and skips the swap and the broadcast.
            TinkerConfig.savePatchStruct(context, struct);
            TinkerConfig.savePatchCrc32Map(context, crcMap);
            TinkerConfig.setPatchFileMd5(context, patch.md5);
            TinkerConfig.setPatchVersion(context, patch.version);
            TinkerConfig.saveSystemOtaFingerprint(context);
            TinkerConfig.setPatchedAppVersion(context, PatchManager.getAppVersion(context));
        } catch (Exception e) {
            Logger2.error(TAG, e);
            return "store failed";
        }
        TinkerSwapHelper.finishUpdate(context);
        TinkerBroadcastReceiver.sendApplyBroadcast(context);
        return null;
    }
}
