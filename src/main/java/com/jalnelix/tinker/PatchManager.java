/*
 * Loads a downloaded patch into the running app and tracks the outcome in static state.
 * loadPatchStruct reads the patch description into patchStruct. checkPatch checks the files
 * against OTA state, app version and CRC32 values and clears the patch on any mismatch. loadPatch
 * bootstraps dex and native libraries, and loadResources loads resources and then sends a monitor
 * broadcast. Each loading step first requires isSupported, no crash-disable flag and an existing
 * patch file, and the load flags, failure flag and times feed isPatchSuccessLoaded and
 * getPatchReport.
 */
package com.jalnelix.tinker;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.jalnelix.tinker.broadcast.TinkerBroadcastReceiver;
import com.jalnelix.tinker.crash.TinkerCrashHandler;
import com.jalnelix.tinker.hack.AndroidHack;
import com.jalnelix.tinker.hack.HackPlus;
import com.jalnelix.tinker.loader.DexLoader;
import com.jalnelix.tinker.loader.IncrementalClassLoader;
import com.jalnelix.tinker.loader.NativeLibraryLoader;
import com.jalnelix.tinker.loader.ResourceLoader;
import com.jalnelix.tinker.log.LogBuffer;
import com.jalnelix.tinker.log.Logger2;
import com.jalnelix.tinker.util.FileCrc;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatchManager {
    /**
     * Null until loadPatchStruct gets a struct from TinkerConfig; loadPatch and loadResources
     * clear the patch when it is still null.
     */
    static TinkerScanner.APK patchStruct = null;
    /**
     * Set by initLogger; while it is null, getLogContent and getMemoryLog return null.
     */
    private static LogBuffer logger;
    private static boolean dexLoaded = false;
    private static boolean soLoaded = false;
    private static boolean resourceLoaded = false;
    private static String patchVersion;
    /**
     * The loaders here only set this to true, on a failed dex, so or resource step, and a true
     * value makes loadResources send the monitor broadcast.
     */
    private static boolean loadFailed = false;
    /**
     * loadStartTime is set only while loadEndTime is still 0, so it marks the first loading step.
     * loadEndTime moves on after each dex or resource step. If dex loads at t=100 and ends at 150,
     * and resources end at 200, patchTime in getPatchReport is 100.
     */
    private static long loadStartTime = 0l;
    private static long loadEndTime = 0l;

    public static void setPatchVersion(String version) {
        patchVersion = version;
    }

    public static String getPatchVersion() {
        return patchVersion;
    }

    public static long getLoadStartTime() {
        return loadStartTime;
    }

    public static long getLoadEndTime() {
        return loadEndTime;
    }

    public static boolean isLoadFailed() {
        return loadFailed;
    }

    /**
     * Returns the value passed in, not the previous one.
     */
    public static boolean setLoadFailed(boolean loadFailed) {
        PatchManager.loadFailed = loadFailed;
        return loadFailed;
    }

    /**
     * 是否加载成功了
     */
    public static boolean isPatchLoaded() {
        // True once any single part has loaded; isPatchSuccessLoaded is the stricter check.
        return dexLoaded || soLoaded || resourceLoaded;
    }


    public static String getLogContent() {
        if (logger != null) {
            return logger.readAndClear();
        }
        return null;
    }

    /**
     * Requires every part the patch declares to have loaded: a patch with dex and so where only
     * the dex loaded gives false. A struct declaring none of dex, so or resources falls through to
     * isPatchLoaded.
     */
    public static boolean isPatchSuccessLoaded() {
        if (patchStruct == null) {
            Logger2.error("Tinker.Tinker", "isPatchSuccessLoaded patchStruct == null patch not load");
            return false;
        }
        if (patchStruct.hasDex && !dexLoaded) {
            Logger2.error("Tinker.Tinker", "isPatchSuccessLoaded dex not load success");
            return false;
        }
        if (patchStruct.hasSo && !soLoaded) {
            Logger2.error("Tinker.Tinker", "isPatchSuccessLoaded native library not load success");
            return false;
        }
        if ((patchStruct.hasArsc || patchStruct.hasAssets || patchStruct.hasResources) && !resourceLoaded) {
            Logger2.error("Tinker.Tinker", "isPatchSuccessLoaded resource not load success");
            return false;
        }
        return isPatchLoaded();
    }

    public static boolean isPatchVerified() {
        try {
            // Reads the static boolean field success of the verify class through HackPlus
            // reflection; a null field handle or any throwable, such as a missing class, gives
            // false.
            HackPlus.HackedField verifySuccess = HackPlus.into("com.qualator.tinker.update.PatchVerify").staticField("success").ofType(boolean.class);
            return verifySuccess == null ? false : (Boolean) verifySuccess.get();
        } catch (Throwable e) {
            Logger2.error("Tinker.Tinker", e);
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isResourceVerified(Context context) {
        if (context != null) {
            try {
                // Looks up a bool resource named patch_verify in the app package; getIdentifier
                // returns 0 when it is absent, which gives false.
                int id = context.getResources().getIdentifier("patch_verify", "bool", context.getPackageName());
                if (id > 0) {
                    return context.getResources().getBoolean(id);
                }
            } catch (Throwable e) {
                Logger2.error("Tinker.Tinker", e);
                e.printStackTrace();
            }
        }
        return false;
    }


    public static boolean isDexLoaded() {
        return dexLoaded;
    }

    public static void setDexLoaded(boolean dexLoaded) {
        PatchManager.dexLoaded = dexLoaded;
    }

    public static boolean isSoLoaded() {
        return soLoaded;
    }

    public static void setSoLoaded(boolean soLoaded) {
        PatchManager.soLoaded = soLoaded;
    }

    public static boolean isResourceLoaded() {
        return resourceLoaded;
    }

    public static void setResourceLoaded(boolean resourceLoaded) {
        PatchManager.resourceLoaded = resourceLoaded;
    }

    private PatchManager() {

    }

    /**
     * 判断是否有patch存在
     *
     * @param context global context;
     */
    public static boolean hasPatchFile(Context context) {
        if (!isSupported(context)) {
            return false;
        }
        int patchVersion = TinkerConfig.getPatchVersion(context);
        File readFolder = TinkerSwapHelper.getReadFolder(context);
        File apk = new File(readFolder, "tinker.apk");
        // Needs both a positive stored patch version and an existing tinker.apk in the read
        // folder; a version of 0 with the file present counts as no patch.
        return patchVersion > 0 && apk.exists();
    }

    public static void loadPatchStruct(Context context) {
        if (!isSupported(context)) {
            Logger2.error("Tinker.Tinker", "not support");
            return;
        }
        // A null struct clears the patch. A struct with no part flags also clears the files and
        // config, yet patchStruct keeps that object.
        patchStruct = TinkerConfig.loadPatchStruct(context);
        if (patchStruct == null) {
            Logger2.error("Tinker.Tinker", "initPatchStruct patchStruct == null");
            clearPatch(context);
        } else {
            if (!patchStruct.hasArsc && !patchStruct.hasAssets && !patchStruct.hasDex && !patchStruct.hasManifest && !patchStruct.hasResources && !patchStruct.hasSo) {
                Logger2.error("Tinker.Tinker", "initPatchStruct no patch");
                clearPatch(context);
            }
            Logger2.error("Tinker.Tinker", "initPatchStruct patchStruct:" + patchStruct);
        }
    }

    /**
     * try load the dex and native library patches;
     *
     * @param context global context;
     */
    public static void loadPatch(Application context) {
        if (!isSupported(context)) {
            return;
        }

        if (isLoadDisabled(context)) {
            return;
        }

        if (!hasPatchFile((Context) context)) {
            return;
        }
        // hasPatchFile has passed, so a null struct here means loadPatchStruct did not run or
        // returned nothing, and the files are cleared.
        if (patchStruct == null) {
            clearPatch(context);
        } else {
            if (patchStruct.hasDex) {
                if (loadEndTime == 0) {
                    loadStartTime = System.currentTimeMillis();
                }
                // With dexClassloader set, the incremental class loader also receives the so flag
                // and handles native libraries itself. Otherwise DexLoader bootstraps the dex, and
                // loadNativeLibs runs even if that dex step failed.
                boolean dexResult = patchStruct.dexClassloader ? IncrementalClassLoader.bootstrap(context, patchStruct.hasSo) : DexLoader.bootstrapDex(context);
                if (!patchStruct.dexClassloader) {
                    loadNativeLibs(context);
                }
                if (!dexResult) {
                    Logger2.error("Tinker.Tinker", "dexResult error");
                    setLoadFailed(true);
                }
                setDexLoaded(dexResult);
                // Advanced whether the dex step succeeded or not.
                loadEndTime = System.currentTimeMillis();

                // On the incremental class loader path, which loads the so files itself, soLoaded
                // is the dex result. The DexLoader path keeps the value loadNativeLibs stored.
                if (patchStruct.hasSo && patchStruct.dexClassloader) {
                    setSoLoaded(dexResult);
                    loadEndTime = System.currentTimeMillis();
                }
            } else {
                // A patch without dex can still carry native libraries.
                loadNativeLibs(context);
            }
        }
    }

    /**
     * Does nothing unless the patch declares so files. If the lib folder is missing or has no .so
     * file, soLoaded and loadFailed stay as they were, and loadEndTime is not advanced.
     */
    private static void loadNativeLibs(Application context) {
        if (patchStruct.hasSo) {
            if (loadEndTime == 0) {
                loadStartTime = System.currentTimeMillis();
            }
            File readFolder = TinkerSwapHelper.getReadFolder(context);
            File dir = new File(readFolder, "lib");
            File[] soArr = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".so");
                }
            });
            if (soArr != null && soArr.length > 0) {
                Logger2.error("Tinker.Tinker", "Bootstrapping with so list " + Arrays.toString(soArr).replaceAll(",", "、"));
                // Adds the lib folder to the native library path of the class loader that loaded
                // PatchManager.
                boolean nativeLibraryResult = NativeLibraryLoader.installNativeLibraryDir(PatchManager.class.getClassLoader(), dir);
                if (!nativeLibraryResult) {
                    Logger2.error("Tinker.Tinker", "nativeLibraryResult error");
                    setLoadFailed(true);
                }
                setSoLoaded(nativeLibraryResult);
            }
        }
    }

    /**
     * try to load all resources' patch;
     *
     * @param context global context;
     */
    public static void loadResources(Context context) {
        if (!isSupported(context)) {
            return;
        }
        if (isLoadDisabled(context)) {
            return;
        }
        if (!hasPatchFile(context)) {
            return;
        }
        if (patchStruct == null) {
            clearPatch(context);
        } else {
            // Any of arsc, assets or resources triggers a resource load; a manifest flag alone
            // does not.
            if (patchStruct.hasArsc || patchStruct.hasAssets || patchStruct.hasResources) {
                if (loadEndTime == 0) {
                    loadStartTime = System.currentTimeMillis();
                }
                boolean resourceResult = ResourceLoader.loadResources(context);
                if (!resourceResult) {
                    Logger2.error("Tinker.Tinker", "resourcesResult error");
                    setLoadFailed(true);
                }
                loadEndTime = System.currentTimeMillis();
                setResourceLoaded(resourceResult);
            }

            // The flags checked here include those set earlier by loadPatch, so a dex or so
            // failure also leads to the broadcast even when no resources were loaded.
            if (isPatchLoaded() || isLoadFailed()) {
                Logger2.error("Tinker.Tinker", "isPatchLoaded() patchStruct:" + patchStruct);
                sendMonitorBroadcast(context);
            }
        }
    }

    /**
     * Builds a LogBuffer around the current printer and makes it the active printer, so later log
     * lines are collected for getLogContent and getMemoryLog; a second call builds the new buffer
     * around the previous one.
     */
    public static void initLogger(Context context) {
        Logger2.LogPrinter bak = Logger2.getPrinter();
        logger = new LogBuffer(context, bak);
        Logger2.setPrinter(logger);
    }


    /**
     * initialize the tinker crash handler when a patch can be loaded.
     *
     * @param context global context;
     */
    public static void startPatchService(Context context) {
        if (!isSupported(context)) {
            return;
        }
        if (isLoadDisabled(context)) {
            return;
        }
        if (!hasPatchFile(context)) {
            return;
        }
        // The crash handler is only initialized when a loadable patch exists, under the same three
        // checks as the loaders.
        TinkerCrashHandler.getInstance().init(context);
    }

    /**
     * check the patch files, reset the patch if fail.
     *
     * @param context global context;
     */
    public static void checkPatch(Context context) {
        if (!isSupported(context)) {
            Logger2.error("Tinker.Tinker", "checkPatch not support");
            return;
        }

        if (isLoadDisabled(context) || !hasPatchFile(context)) {
            Logger2.error("Tinker.Tinker", "checkPatch patch disable or not has patch");
            return;
        }

        //check ota first
        String systemOtaFingerprint = TinkerConfig.getSystemOtaFingerprint(context);
        // A system OTA seen on a supported VM voids the patch before any other check runs.
        if (TinkerConfig.isSupportedVm() && TinkerConfig.isSystemOta(systemOtaFingerprint)) {
            Logger2.error("Tinker.Tinker", "the system OTA happened clean patch ");
            clearPatch(context);
            return;
        }

        // 应用版本更新myapp_version_name 与 patch生效标示app_version_name 不同，patch失效
        String myapp_version_name = getAppVersion(context);
        String app_version_name = TinkerConfig.getPatchedAppVersion(context);
        // TextUtils.equals is null-safe and treats two nulls as equal; getAppVersion returns the
        // string "null" when the lookup throws.
        if (!TextUtils.equals(myapp_version_name, app_version_name)) {
            Logger2.error("Tinker.Tinker", "the patch is not this version current app version:" + myapp_version_name + " patch need app version:" + app_version_name);
            clearPatch(context);
            return;
        }


        Map<String, Long> crcMap = TinkerConfig.loadPatchCrc32Map(context);
        // A missing or empty CRC map is treated as a broken patch.
        if (crcMap == null || crcMap.size() == 0) {
            Logger2.error("Tinker.Tinker", "checkPatch crc check null");
            clearPatch(context);
            return;
        }

        File readFolder = TinkerSwapHelper.getReadFolder(context);
        File apk = new File(readFolder, "tinker.apk");

        long apkCrc = FileCrc.computeCrc(apk);
        // Checksums are keyed by absolute path; a file whose path is not in the map yields null
        // and fails the comparison.
        if (!Long.valueOf(apkCrc).equals(crcMap.get(apk.getAbsolutePath()))) {
            Logger2.error("Tinker.Tinker", "checkPatch crc check fail");
            clearPatch(context);
            return;
        }

        // The dex and so checks depend on patchStruct, so they are skipped if checkPatch runs
        // before loadPatchStruct. Only classes*.dex files are checked, and a missing or empty
        // folder passes.
        if (patchStruct != null && patchStruct.hasDex) {
            File dexFolder = new File(readFolder, "dex");

            File[] dexFiles = dexFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith("classes") && name.endsWith(".dex");
                }
            });

            if (dexFiles != null && dexFiles.length != 0) {
                for (File dexFile : dexFiles) {
                    long dexCrc = FileCrc.computeCrc(dexFile);
                    if (!Long.valueOf(dexCrc).equals(crcMap.get(dexFile.getAbsolutePath()))) {
                        Logger2.error("Tinker.Tinker", "checkPatch dex crc check fail");
                        clearPatch(context);
                        return;
                    }
                }
            }
        }

        if (patchStruct != null && patchStruct.hasSo) {
            File libFolder = new File(readFolder, "lib");

            File[] soFiles = libFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".so");
                }
            });

            if (soFiles != null && soFiles.length != 0) {
                for (File soFile : soFiles) {
                    long dexCrc = FileCrc.computeCrc(soFile);
                    if (!Long.valueOf(dexCrc).equals(crcMap.get(soFile.getAbsolutePath()))) {
                        Logger2.error("Tinker.Tinker", "checkPatch so crc check fail");
                        clearPatch(context);
                        return;
                    }
                }
            }
        }
    }

    /**
     * clear all the patches;
     *
     * @param context global context;
     */
    public synchronized static boolean clearPatch(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        // Refuses while the patch service runs and returns false, so callers can tell that the
        // files were kept.
        if (!isPatching(context)) {
            TinkerSwapHelper.cleanTinkerFiles(context);
            TinkerConfig.clearAll(context);
            return true;
        } else {
            Logger2.error("Tinker.Tinker", "now is patching ignore clearPatch");
            return false;
        }
    }

    /**
     * 判断当前是否正在patch
     *
     * @param context
     * @return
     */
    public static boolean isPatching(Context context) {
        List<ActivityManager.RunningServiceInfo> list = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
        if (list.size() <= 0) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).service.getClassName().equals("com.qualator.tinker.update.PatchService")) {
                Logger2.debug("Tinker.Tinker", "isPatching ignore current request");
                return true;
            }
        }
        return false;
    }

    public synchronized static boolean removePatch(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        final File readFolder = TinkerSwapHelper.getReadFolder(context);
        final File tinkerApk = new File(readFolder, "tinker.apk");

        // Without tinker.apk only the config is cleared and false is returned; otherwise files are
        // cleaned with a filter matching only the apk path, the config is cleared and a delete
        // broadcast is sent.
        if (!tinkerApk.exists()) {
            TinkerConfig.clearAll(context);
            return false;
        }
        TinkerSwapHelper.cleanAll(context, new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname == null ? false : pathname.getAbsolutePath().equals(tinkerApk.getAbsolutePath());
            }
        });
        TinkerConfig.clearAll(context);
        TinkerBroadcastReceiver.sendDeleteBroadcast(context);

        return true;
    }

    /**
     * A patch marked as crashed in TinkerConfig blocks every loading and checking step.
     */
    private synchronized static boolean isLoadDisabled(Context context) {
        return TinkerConfig.isPatchCrashed(context);
    }

    /**
     * Whether patching is supported on this device.
     *
     * @param context global context;
     */
    public static boolean isSupported(Context context) {
        // Support depends only on whether AndroidHack.installHacks succeeds; the context argument
        // is not read.
        return AndroidHack.installHacks();
    }

    public static String getAppVersion(Context ctx) {
        // Holds the package versionName on success, and the literal string "null" when the package
        // lookup throws.
        String versionName = "";
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "null";

        }
        return versionName;
    }

    public static void sendMonitorBroadcast(Context context) {
        if (isMainProcess(context)) {
            // Sent only from the main process and limited to this app by setPackage.
            Intent intent = new Intent("com.qualator.patch.broadcast.action.monitor");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);

        }
    }

    public static boolean isMainProcess(Context ctx) {
        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

            String mainProcessName = ctx.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // The main process is the entry whose pid is ours and whose name equals the
                // package name; a secondary process such as pkg:remote has a different name, and
                // any exception during the scan gives false.
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger2.error("Tinker.Tinker", e);
            e.printStackTrace();
        }
        return false;
    }

    public static String getHackError() {
        return "hackException:" + AndroidHack.assertionErrors;
    }

    public static HashMap<String, String> getPatchReport(Context context) {
        HashMap<String, String> map = new HashMap();
        // Without a loaded struct (nothing was loaded) both flags read false.
        map.put("dexDiff", String.valueOf(patchStruct != null && patchStruct.dexDiff));
        map.put("dexClassloader", String.valueOf(patchStruct != null && patchStruct.dexClassloader));
        map.put("dexVerify", String.valueOf(isPatchVerified()));
        map.put("resVerify", String.valueOf(isResourceVerified(context)));
        map.put("dex", String.valueOf(isDexLoaded()));
        map.put("resource", String.valueOf(isResourceLoaded()));
        map.put("so", String.valueOf(isSoLoaded()));
        map.put("totalResult", String.valueOf(PatchManager.isPatchSuccessLoaded()));
        // Gives 0 when nothing has loaded, because both times stay 0.
        map.put("patchTime", String.valueOf(getLoadEndTime() - getLoadStartTime()));
        map.put("sdk_version", "0.4.2");
        return map;
    }

    public static HashMap<String, String> getMemoryLog() {
        if (logger == null) {
            Logger2.error("Tinker.Tinker", "memoryLog == null");
            return null;
        }
        HashMap<String, String> map = new HashMap();
        map.put("log", logger.readAndClear());
        return map;
    }

}
