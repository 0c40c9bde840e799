/*
 * Keeps local web-app copies in step with remote config values. initConfig reads the hybridSwitch,
 * hybridInfo and imageConfig values once and registers listeners so later changes are applied the
 * same way. Each hybridInfo value is parsed into WebAppInfos: outdated version directories of
 * online apps are pruned first, then processInfo removes root entries no online app accounts for,
 * fetches or unzips missing versions, and deletes files of offline apps. Static state is shared by
 * all callers: useLocal is read by the resource matcher, and pendingUrls holds download URLs in
 * flight so they are not requested twice and their zips are not removed or unzipped early.
 */
package com.qualator.phoenix.update;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.koudai.download.DownloadOption;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.event.UtEvent;
import com.qualator.configcenter.ConfigCallback;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.phoenix.PhoenixConfig;
import com.qualator.phoenix.util.DeleteUtils;
import com.qualator.phoenix.util.FileUtils;
import com.qualator.phoenix.util.JsonUtils;
import com.qualator.phoenix.model.WebAppInfos;
import com.qualator.phoenix.model.WebAppItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebAppUpdateManager {
    private static final String TAG = "WebAppUpdateManager";
    /**
     * Stays true until a switch value arrives; optBoolean yields false for a missing key, so a
     * switch JSON without useLocal turns local serving off.
     */
    private static boolean useLocal = true;
    private static boolean useWebView = true;
    /**
     * Holds URLs already normalized with an http prefix; entries are added in updateApps just
     * before a download starts and removed in its completion callback.
     */
    private static final List<String> pendingUrls = new ArrayList<>();

    public static void initConfig() {
        ConfigCenter configCenter = ConfigCenter.getInstance();

        // The current value is applied synchronously before the listener is added, so the flag is
        // set even if the value never changes.
        final String switchValue = configCenter.fetch("hybridSwitch", String.class);
        if (!TextUtils.isEmpty(switchValue)) {
            applySwitch(switchValue);
        }

        configCenter.addListener("hybridSwitch", new ConfigCenter.ConfigListener() {
            @Override
            public void onChanged(String key, Object value) {
                Log.i(TAG, "switch value:" + value);
                if (value != null && value instanceof String) {
                    applySwitch((String) value);
                }
            }
        });

        // The initial hybridInfo value arrives asynchronously, and the listener below covers later
        // changes; both run the same prune-then-process sequence.
        configCenter.fetchAsync("hybridInfo", String.class, new ConfigCallback<String>() {
            @Override
            public void onResult(String value) {
                Log.i(TAG, "value:" + value);
                if (!TextUtils.isEmpty(value)) {
                    WebAppInfos infos = JsonUtils.fromJson(value, WebAppInfos.class);
                    // Pruning first matters: a version directory removed here no longer exists
                    // when updateApps checks, so the new version is downloaded.
                    if (infos.online != null) {
                        removeOutdatedVersions(infos.online);
                    }
                    WebAppUpdateManager.processInfo(infos, null);
                }
            }
        });

        configCenter.addListener("hybridInfo", new ConfigCenter.ConfigListener() {
            @Override
            public void onChanged(String key, Object value) {
                Log.e(TAG, "addConfigChangedListener value:" + value);

                if (value != null && value instanceof String) {
                    WebAppInfos infos = JsonUtils.fromJson((String) value, WebAppInfos.class);
                    if (infos.online != null) {
                        removeOutdatedVersions(infos.online);
                    }
                    processInfo(infos, null);
                }
            }
        });

        applyImageConfig(configCenter.fetch("imageConfig", String.class));
        configCenter.addListener("imageConfig", new ConfigCenter.ConfigListener() {
            @Override
            public void onChanged(String key, Object value) {
                Log.e(TAG, "addConfigChangedListener value:" + value);
                if (value != null && value instanceof String) {
                    applyImageConfig((String) value);
                }
            }
        });
    }

    private static void applySwitch(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject switchConfig = new JSONObject(value);
                useLocal = switchConfig.optBoolean("useLocal");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void applyImageConfig(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject switchConfig = new JSONObject(value);
                JSONObject jsonObject = switchConfig.optJSONObject("android");
                // Only the value 1 enables it; any other number or a missing key gives false,
                // while a missing android object throws inside the try and leaves useWebView
                // unchanged.
                useWebView = jsonObject.optInt("webview") == 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when message is empty and infos non-null; both callers pass a null message. Order
     * is removal of unused entries, then downloads or unzips for online apps, then deletion of
     * offline apps.
     */
    private static void processInfo(WebAppInfos infos, String message) {
        Log.e(TAG, "processInfo");
        if (TextUtils.isEmpty(message) && infos != null) {
            if (infos != null) {
                removeUnusedApps(infos.online);
                updateApps(infos.online);
                deleteOldZips(infos.offline);
            } else {
                Log.e(TAG, "no result" + message);
            }
        } else {
            Log.e(TAG, "error message:" + message);
        }
    }

    /**
     * Keeps each root entry whose name ends with some online appName, or equals
     * appName_version.zip for an item still downloading; everything else is deleted. Example:
     * online item shop version 3 keeps directory shop, keeps shop_3.zip only while its URL is
     * pending, and deletes old; a name like myshop is also kept. A null item list deletes nothing.
     */
    private static void removeUnusedApps(List<WebAppItem> items) {
        String path = PhoenixConfig.getInstance(com.koudai.AppContextHolder.getContext()).getRootDir();
        File phoenixDir = new File(path);
        if (phoenixDir == null || !phoenixDir.exists()) {
            return;
        }

        boolean isExist;
        if (items != null) {
            File[] files = phoenixDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    isExist = false;
                    for (WebAppItem item : items) {
                        isExist = (item != null && file != null && !TextUtils.isEmpty(file.getName()) && (file.getName().endsWith(item.appName) || (file.getName().equals(item.appName + "_" + item.version + ".zip") && isDownloading(item)))) || isExist;
                    }
                    if (!isExist && file != null) {
                        DeleteUtils.delete(file.getPath(), null);
                    }
                }
            }
        }
    }

    /**
     * For each offline item, the zip is deleted if present; only when there is no zip is the
     * appName/version directory removed. Always returns true.
     */
    private static boolean deleteOldZips(List<WebAppItem> items) {
        if (items == null || items.size() <= 0) {
            return true;
        } else {
            PhoenixConfig config = PhoenixConfig.getInstance(com.koudai.AppContextHolder.getContext());

            for (WebAppItem item : items) {
                try {
                    if (item != null && !TextUtils.isEmpty(item.version) && !TextUtils.isEmpty(item.appName)) {
                        File appZipFile = new File(config.getRootDir(), item.appName + "_" + item.version + ".zip");
                        Log.i(TAG, "delete file:" + appZipFile.getPath());
                        if (appZipFile == null || !appZipFile.exists()) {
                            File offlineDir = new File(config.getRootDir(), getAppVersionPath(item));
                            if (offlineDir != null && offlineDir.exists()) {
                                Log.i(TAG, "file not exist delete dir:" + offlineDir.getPath());
                                DeleteUtils.delete(offlineDir.getPath(), null);
                            }
                        } else if (appZipFile != null) {
                            appZipFile.delete();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    /**
     * Compares just the first entry listed in each app directory with the item's version and
     * deletes the whole app directory on mismatch, which fits the layout of one version directory
     * per app.
     */
    private static void removeOutdatedVersions(List<WebAppItem> items) {
        if (items != null && items.size() > 0) {
            PhoenixConfig config = PhoenixConfig.getInstance(com.koudai.AppContextHolder.getContext());
            for (WebAppItem item : items) {
                if (item != null) {
                    File offlineDir = new File(config.getRootDir(), item.appName);
                    if (offlineDir.exists()) {
                        File[] files = offlineDir.listFiles();
                        if (files != null && files.length > 0) {
                            if (!TextUtils.equals(files[0].getName(), item.version)) {
                                DeleteUtils.delete(offlineDir.getPath(), null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Items lacking appName or version are skipped. When neither the zip nor the version directory
     * exists, a download is started; when either exists, the zip is unzipped if the version
     * directory is still missing and no download for it is pending. Always returns true.
     */
    private static boolean updateApps(List<WebAppItem> items) {
        if (items != null && items.size() > 0) {
            PhoenixConfig config = PhoenixConfig.getInstance(com.koudai.AppContextHolder.getContext());
            com.koudai.download.DownloadManager mDownloadManager = com.koudai.download.DownloadManager.getInstance();
            for (final WebAppItem item : items) {
                if (item == null || TextUtils.isEmpty(item.version) || TextUtils.isEmpty(item.appName)) {
                    continue;
                }

                File appZipFile = new File(config.getRootDir(), item.appName + "_" + item.version + ".zip");
                File appVersionDir = new File(config.getRootDir(), getAppVersionPath(item));

                if (!appZipFile.exists() && !appVersionDir.exists()) {
                    Log.i(TAG, "start download file:" + appZipFile.getPath() + " itemUrl:" + item.url);
                    if (!TextUtils.isEmpty(item.url) && !item.url.startsWith("http")) {
                        item.url = "http://" + item.url;
                    }
                    // Only on wifi is the URL recorded as pending and an empty zip created; off
                    // wifi the download is still requested with the WIFI_ONLY option but not
                    // recorded.
                    if (TextUtils.equals(com.koudai.util.NetworkUtils.getNetworkType(com.koudai.AppContextHolder.getContext()), "wifi")) {
                        try {
                            if (pendingUrls.contains(item.url)) {
                                //if the task is still running then do not add it again please.
                                continue;
                            }
                            pendingUrls.add(item.url);
                            WebAppUpdateManager.ensureDir(appVersionDir);
                            // The empty placeholder makes the next pass see the zip and take the
                            // unzip branch, where the pending check stops a partial file from
                            // being unzipped.
                            appZipFile.createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // download app zip file
                    mDownloadManager.download(item.url, appZipFile.getPath(), DownloadOption.WIFI_ONLY, new com.koudai.download.DownloadCallback() {
                        @Override
                        public void onComplete(boolean isSuccess, String path) {
                            try {
                                UtEvent orderEvent = new UtEvent();
                                orderEvent.setEventId(3104);
                                orderEvent.setPageName("hybridWebView");

                                if (isSuccess) {
                                    orderEvent.setArg1("zipDownloadSuccess");
                                    orderEvent.setArg2(item.url);
                                    // A matching MD5 unzips into the root directory; a mismatch
                                    // renames the file to .temp and deletes it, so the next pass
                                    // finds no zip and downloads again. Two events with id 3104
                                    // are committed on success, one for the download and one for
                                    // the MD5 result; only the download event is committed on
                                    // failure.
                                    String fileMd5 = FileUtils.md5(path);
                                    UtEvent md5Event = new UtEvent();
                                    md5Event.setEventId(3104);
                                    md5Event.setPageName("hybridWebView");

                                    Log.i(TAG, "file md5:" + fileMd5 + " item.MD5:" + item.md5);
                                    if (TextUtils.equals(fileMd5, item.md5)) {
                                        md5Event.setArg1("md5VerifySuccess");
                                        WebAppUpdateManager.unzipFile(path, appVersionDir);
                                    } else {
                                        md5Event.setArg1("md5VerifyFailed");
                                        File file = new File(path);
                                        if (file != null && file.exists()) {
                                            File newFile = new File(path + ".temp");
                                            file.renameTo(newFile);
                                            if (newFile.exists()) {
                                                newFile.delete();
                                            }
                                        }
                                    }
                                    WDUT.commitEvent(md5Event);
                                } else {
                                    orderEvent.setArg1("zipDownloadFailed");
                                    Log.e(TAG, "download file failure:" + path);
                                }
                                WDUT.commitEvent(orderEvent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after the try, so the URL leaves the pending list on success,
                            // failure or exception, and the next config update can retry it.
                            pendingUrls.remove(item.url);
                        }
                    });
                } else {
                    // unzip file
                    File zipDir = new File(config.getRootDir(), getAppVersionPath(item));
                    Log.i(TAG, "check dir exist:" + zipDir.getPath());
                    if (zipDir != null && !zipDir.exists() && !isDownloading(item)) {
                        Log.i(TAG, "unzip file:" + appZipFile.getPath());
                        try {
                            // Unzips into the root directory, so the archive's own entry paths
                            // decide where files land; zipDir exists afterwards only if they begin
                            // with appName/version.
                            FileUtils.unzip(new File(appZipFile.getPath()), config.getRootDir());
                        } catch (Exception e) {
                            // A partly written version directory is removed so the next pass sees
                            // it missing and tries again.
                            DeleteUtils.delete(zipDir.getPath(), null);
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return true;
    }

    @NonNull
    private static String getAppVersionPath(WebAppItem item) {
        // Example: appName shop and version 3 give shop/3 on a system whose separator is a slash.
        return item.appName + File.separator + item.version;
    }

    private static boolean ensureDir(File file) {
        boolean isExist = true;
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                isExist = ensureDir(parentFile) || isExist;
            }
        }
        return isExist;
    }

    private static boolean isDownloading(WebAppItem item) {
        // Normalizes the URL as updateApps does before the lookup; a null URL counts as not
        // downloading.
        return item.url != null && pendingUrls.contains(item.url.startsWith("http") ? item.url : "http://" + item.url);
    }

    private static void unzipFile(String path, File versionDir) {
        PhoenixConfig config = PhoenixConfig.getInstance(com.koudai.AppContextHolder.getContext());
        try {
            FileUtils.unzip(new File(path), config.getRootDir());
        } catch (Throwable e) {
            // Any Throwable, not only an exception, clears the version directory so a later pass
            // retries the unzip.
            DeleteUtils.delete(versionDir.getPath(), null);
            e.printStackTrace();
        }
    }

    /**
     * Read by DefaultResourceMatcher.intercept on each request, so a config change takes effect on
     * the next request.
     */
    public static boolean isUseLocal() {
        return useLocal;
    }
}
