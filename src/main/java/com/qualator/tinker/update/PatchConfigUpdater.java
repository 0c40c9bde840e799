/*
 * Fetches the "app_patch" config entry, parses it as a Patch, and then removes the installed
 * patch, reports the patch as unsuitable, or starts PatchService with it. update checks
 * PatchManager support first. It then sends a config request whose callback passes the result to
 * applyPatch, and registers a ConfigCenter listener that sends later pushes through the same
 * applyPatch. isPatchSuitable allows a download only when platform, SDK range, package name, app
 * version and url all check out.
 */
package com.qualator.tinker.update;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.jalnelix.tinker.PatchManager;
import com.jalnelix.tinker.log.Logger2;
import com.jalnelix.vap.android.Status;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.network.vap.core.ResponseCallback;
import com.qualator.network.vap.core.VapManager;

import java.util.Map;

public class PatchConfigUpdater implements UpdateAction {

    private final static String TAG = "Tinker.ConfigUpdate";

    @Override
    public void update(final Context context) {
        // An unsupported device is reported with -1000 in the patch version slot and a starting
        // memory of 0. Nothing is requested or observed in that case.
        if (!PatchManager.isSupported(context)) {
            Logger2.error(TAG, "not support no need to download.");
            PatchReporter.reportResult(context, false, -1000, System.currentTimeMillis(), 0, "not support no need to download.");
            return;
        }
        String[] keysToGet = new String[]{"app_patch"};
        // 读config
        ConfigService configService = VapManager.getInstance().getService(ConfigService.class);
        ConfigService.GetConfigRequest getConfigRequest = new ConfigService.GetConfigRequest();
        // The request carries the current time and apiv 1, and asks only for the app_patch key.
        getConfigRequest.setProxy_timestamp(System.currentTimeMillis());
        getConfigRequest.put("apiv", 1);
        getConfigRequest.setKey(keysToGet);
        configService.getConfig(getConfigRequest, new ResponseCallback<Map>() {
            @Override
            public void onResult(Map result) {
                try {
                    // A null or empty result, or a missing key, does nothing, so the installed
                    // patch stays. Only a parsed patch that reaches applyPatch can remove it.
                    if (result != null && result.size() > 0) {
                        Object obj = result.get("app_patch");
                        if (obj != null) {
                            Patch patch = JSON.parseObject(obj.toString(), Patch.class);
                            if (patch != null) {
                                applyPatch(context, patch);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Parse and apply errors are only logged, at debug level.
                    e.printStackTrace();
                    Logger2.debug(TAG, e);
                }
            }

            @Override
            public void onStatus(Status status) {
                // A failed request is only logged. Nothing is reported and nothing is retried
                // here.
                Logger2.error(TAG, "error:" + status);
            }

        });
        // 监听config
        observeConfig(context);
    }

    /** The newest update's context; the one listener applies pushed changes with it. */
    private Context context;

    /**
     * Changes pushed later for "app_patch" take the same path as the first fetch. A null value is
     * ignored here; it does not count as taking the patch offline. The listener is added on the
     * first update only, as the dispatcher reuses this updater.
     */
    private void observeConfig(final Context context) {
        // The field is read before it is overwritten, and that order is what tells the first call
        // from later ones. Swapping the two lines would skip registering the listener.
        boolean observing = this.context != null;
        this.context = context;
        if (observing) {
            return;
        }
        try {
            // ConfigCenter is given the context before the listener is added.
            ConfigCenter.getInstance().attachContext(context);
            ConfigCenter.getInstance().addListener("app_patch", new ConfigCenter.ConfigListener() {
                @Override
                public void onChanged(String key, Object obj) {
                    if (obj != null) {
                        try {
                            Patch patch = JSON.parseObject(obj.toString(), Patch.class);
                            if (patch != null) {
                                applyPatch(PatchConfigUpdater.this.context, patch);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            Logger2.debug(TAG, e);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            Logger2.error(TAG, e);
            e.printStackTrace();
        }
    }

    /**
     * Decides what to do with each parsed config. An offline patch removes the installed one. An
     * unsuitable patch is reported as a failure along with a fresh memory reading. A suitable
     * patch starts PatchService.
     */
    public static void applyPatch(Context context, Patch patch) {
        Logger2.debug(TAG, "process patch:" + patch);
        // A null status counts as offline, so a config without a status removes the current patch.
        if (patch == null || patch.status == null || !patch.isOnLine()) {//下线处理
            PatchManager.removePatch(context);
            Logger2.error(TAG, "patch is not online delete it");
            return;
        }
        if (!isPatchSuitable(context, patch)) {
            Logger2.error(TAG, "not suitable patch no need download");
            MemoryProbe memoryProbe = new MemoryProbe(context);//更新前记录内存消耗,单位为k
            int memoryStart = memoryProbe.currentMemoryUsage();
            PatchReporter.reportResult(context, false, patch.version, System.currentTimeMillis(), memoryStart, "not suitable patch no need download:" + patch);
            return;
        }
        // One patch runs at a time. A config that arrives while PatchService is busy is logged and
        // dropped, not queued.
        if (!PatchService.isPatching(context)) {
            PatchService.startPatch(context, patch);
        } else {
            Logger2.error(TAG, "patch service is patching ignore current config->" + patch);
        }
    }

    /**
     * Any failed check returns false. A thrown error, such as Integer.parseInt on a non-numeric
     * osVersion, is caught and also gives false.
     */
    private static boolean isPatchSuitable(Context context, Patch patch) {
        boolean result = false;
        try {
            if (context == null || patch == null) {
                return false;
            }
            // check platform
            if (!"android".equalsIgnoreCase(patch.platform)) {
                Logger2.error(TAG, "platform is not android");
                return false;
            }
            // check osVersion
            String version = patch.osVersion;
            // A null or empty osVersion skips the SDK check.
            if (version != null && !version.equals("")) {
                int minVersion = 0;
                int maxVersion = 0;
                // With "a~b" the SDK must fall within [a, b], and an empty side stays 0. For
                // example, "21~28" passes on SDK 23 and fails on SDK 29, while "~28" leaves no
                // lower bound.
                if (version.contains("~")) {
                    String[] numbers = version.split("~");
                    if (numbers == null || numbers.length != 2) {
                        Logger2.error(TAG, "osVersion format error");
                        return false;
                    }
                    if (numbers[0] != null && !numbers[0].equals("")) {
                        minVersion = Integer.parseInt(numbers[0]);
                    }
                    if (numbers[1] != null && !numbers[1].equals("")) {
                        maxVersion = Integer.parseInt(numbers[1]);
                    }
                    if (Build.VERSION.SDK_INT < minVersion) {
                        Logger2.error(TAG, "os is too low");
                        return false;
                    }
                    if (Build.VERSION.SDK_INT > maxVersion) {
                        Logger2.error(TAG, "os is too high");
                        return false;
                    }
                } else {
                    // A lone number is only a maximum: "25" admits SDK 25 and below.
                    if (patch.osVersion != null && !patch.osVersion.equals("")) {
                        maxVersion = Integer.parseInt(patch.osVersion);
                    }
                    if (Build.VERSION.SDK_INT > maxVersion) {
                        Logger2.error(TAG, "os is too high");
                        return false;
                    }
                }
            }
            // check appId
            String appId = context.getPackageName();
            // appId and appVersion are compared ignoring case, and a null field on the patch fails
            // the match.
            if (!appId.equalsIgnoreCase(patch.appId)) {
                Logger2.error(TAG, "appid is not suitable");
                return false;
            }
            // check appVersion
            String appVersion = getAppVersion(context);
            if (!appVersion.equalsIgnoreCase(patch.appVersion)) {
                Logger2.error(TAG, "appversion is not suitable");
                return false;
            }
            // check url
            if (patch.url == null || patch.url.equals("")) {
                Logger2.error(TAG, "patch url is empty");
                return false;
            }
            result = true;
        } catch (Throwable e) {
            Logger2.error(TAG, e);
            e.printStackTrace();
        }
        return result;
    }

    public static String getAppVersion(Context context) {
        // Falls back to "unknown" if the package lookup throws.
        String appVer = "unknown";
        try {
            appVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            Logger2.error(TAG, e);
            e.printStackTrace();
        }
        return appVer;
    }
}
