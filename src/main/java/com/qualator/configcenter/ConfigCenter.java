/*
 * Keeps a key/value configuration store that is cached locally per app version, filled by a remote
 * getConfig call and read back through fetch and fetchAsync. init runs its body once: it fixes the
 * context, loads the stored cache version and installs ConfigVersionInterceptor, so a response
 * header can trigger checkVersion. It also registers a one-shot receiver that sends the first
 * request. Each entry in a response is saved, passed to the caller's listener when its key
 * matches, and then passed to every listener registered for that key. lastRequestTime limits
 * requests to one per 500 ms.
 */
package com.qualator.configcenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.koudai.env.EnvController;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * API配置中心
 */

public class ConfigCenter {

    public static ConfigCenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        public static final ConfigCenter INSTANCE = new ConfigCenter();
    }

    /**
     * Guards only init, so concurrent first calls cannot both register the interceptor and the
     * receiver.
     */
    private static final Object LOCK = new Object();

    /**
     * 上次请求的时间戳
     */
    private long lastRequestTime = 0;

    /**
     * Maps a config key to its listeners; addListener does not check for duplicates, so a listener
     * added twice is notified twice.
     */
    private ArrayMap<String, ArrayList<ConfigListener>> listeners = new ArrayMap<>();
    private ConfigStore store;
    private boolean initialized = false;
    private int errorCount = 0;
    /**
     * Sent with every request as the "apiv" field.
     */
    private int apiVersion = 1;
    private boolean useHighVap = false;
    /**
     * Server-side version of the stored config set, compared with the X-ConfVer header in
     * checkVersion and sent back with each request.
     */
    private String cacheVersion;
    /**
     * fetch, fetchAsync and saving all depend on this through buildStoreName, so init or
     * attachContext has to set it first.
     */
    private Context context;
    private EnvController.Env env;

    public ConfigCenter() {
        store = new ConfigStore();
    }

    EnvController.Env getEnv() {
        // Read once and then cached, so later changes in EnvController are not picked up here.
        if (env == null) {
            env = EnvController.getInstance().getEnv();
        }
        return env;
    }

    public <T> Future<T> fetchAsync(String storeName, Class<T> cls, ConfigCallback<T> cc) {

        return store.getAsync(context, buildStoreName(), storeName, cls, cc);
    }

    public <T> T fetch(String storeName, Class<T> cls) {
        return store.get(context, buildStoreName(), storeName, cls);
    }


    public void addListener(String key, ConfigListener listener) {
        // Creates the list on first use for a key; putting it back on every call is harmless for
        // an existing list.
        ArrayList<ConfigListener> cls = listeners.get(key);
        if (cls == null) {
            cls = new ArrayList<>();
        }
        cls.add(listener);
        listeners.put(key, cls);
    }

    public void removeListener(ConfigListener listener) {
        Set<String> keys = listeners.keySet();
        if (keys != null) {
            // Iterates over a copy of the keys because emptied lists are removed from the map
            // inside the loop. ArrayList.remove drops only the first match, so a listener added
            // twice under one key stays there once.
            for (String s : new ArrayList<>(keys)) {
                ArrayList<ConfigListener> l = listeners.get(s);
                if (l != null && l.size() > 0) {
                    l.remove(listener);
                    l.trimToSize();
                    if (l.size() == 0) {
                        listeners.remove(s);
                    }
                }
            }
        }
    }

    public void requestConfig(String key, final ConfigListener listener) {
        requestConfigWithError(key, listener, null);
    }

    /**
     * 请求api更新
     */
    @Deprecated
    public void requestConfigWithError(final String key, final ConfigListener listener, final ErrorCallback errorCallback) {

        // A call within 500 ms of the last one gets an error callback and sends nothing. Otherwise
        // the timestamp is updated before sending, so even a request that fails opens a new 500 ms
        // window.
        if (isThrottled()) {
            if (errorCallback != null) {
                errorCallback.onError("cann't call frequently");
            }
            return;
        } else {
            lastRequestTime = System.currentTimeMillis();
        }
        BaseService.GetConfigRequest request = null;
        if (!useHighVap) {
            request = new BaseService.GetConfigRequest();
        } else {
            request = new BaseService.GetConfigRequest();
        }
        // The request carries the send time, the API version and the current cache version, which
        // lets the server see what the client already holds.
        request.setProxy_timestamp(System.currentTimeMillis());
        request.put("apiv", apiVersion);
        request.setClient_key_cache_version(ConfigCenter.getInstance().getCacheVersion());
        if (!useHighVap) {
            com.qualator.network.vap.core.VapManager.getInstance().getService(VapService.class)
                    .getConfig(request, new ResponseCallback<Map>() {
                        @Override
                        public void onResult(Map response) {
                            // Each entry is turned into a string, given first to the caller's
                            // listener if its key matches, then saved, then broadcast. A caller's
                            // listener that is also registered for that key therefore hears the
                            // value twice.
                            if (response != null && response.size() > 0) {
                                Set<String> keySet = response.keySet();
                                for (String skey : keySet) {
                                    Object value = response.get(skey);
                                    String stringValue = value.toString();
                                    /*
                                     * 主动请求数据，也要检测是否有监听的全部key，有则回传
                                     */
                                    if (TextUtils.equals(skey, key)) {
                                        if (listener != null) {
                                            listener.onChanged(key, stringValue);
                                        }
                                    }
                                    saveValue(skey, stringValue);
                                    notifyListeners(skey, stringValue);
                                }
                            }
                        }

                        @Override
                        public void onStatus(Status status) {
                            // The error callback gets the status message, or a fixed text when the
                            // status is null; the status is logged in every case.
                            if (errorCallback != null) {
                                if (status != null) {
                                    errorCallback.onError(status.getMessage());
                                } else {
                                    errorCallback.onError("fail but no message");
                                }
                            }
                            Log.e("vap", "error:" + status);
                        }
                    });
        } else {
            // Same handling as above, sent through HighVapService instead of VapService.
            com.qualator.network.vap.core.VapManager.getInstance().getService(HighVapService.class)
                    .getConfig(request, new ResponseCallback<Map>() {
                        @Override
                        public void onResult(Map response) {
                            if (response != null && response.size() > 0) {
                                Set<String> keySet = response.keySet();
                                for (String skey : keySet) {
                                    Object value = response.get(skey);
                                    String stringValue = value.toString();
                                    /*
                                     * 主动请求数据，也要检测是否有监听的全部key，有则回传
                                     */
                                    if (TextUtils.equals(skey, key)) {
                                        if (listener != null) {
                                            listener.onChanged(key, stringValue);
                                        }
                                    }
                                    saveValue(skey, stringValue);
                                    notifyListeners(skey, stringValue);
                                }
                            }
                        }

                        @Override
                        public void onStatus(Status status) {
                            if (errorCallback != null) {
                                if (status != null) {
                                    errorCallback.onError(status.getMessage());
                                } else {
                                    errorCallback.onError("fail but no message");
                                }
                            }
                            Log.e("vap", "error:" + status);
                        }
                    });
        }

    }

    public interface ConfigListener {
        void onChanged(String key, Object object);
    }

    public interface ErrorCallback {
        void onError(String message);
    }

    /**
     * Only listeners registered under exactly this key are told; null entries in the list are
     * skipped.
     */
    private void notifyListeners(String key, String value) {
        if (listeners.size() > 0) {
            List<ConfigListener> listenList = listeners.get(key);
            if (listenList != null) {
                for (int i = 0; i < listenList.size(); i++) {
                    ConfigListener cl = listenList.get(i);
                    if (cl != null) {
                        cl.onChanged(key, value);
                    }
                }
            }
        }
    }

    private void saveValue(String key, String value) {
        // The cache version key goes through setCacheVersion, which also updates the in-memory
        // field before persisting it under the same key.
        if (TextUtils.equals(key, "client_key_cache_version")) {
            setCacheVersion(value);
        } else {
            store.put(context, buildStoreName(), key, value);
        }
    }

    public void init(final Context context) {
        synchronized (LOCK) {
            if (!initialized) {
                // An Activity is swapped for its application context, and any other context is
                // stored as given.
                if (context instanceof Activity) {
                    this.context = context.getApplicationContext();
                } else {
                    this.context = context;
                }
                // Must come after the context is set, because fetch builds the store name from it.
                loadCacheVersion();
                com.qualator.network.vap.core.VapManager.getInstance().addInterceptor(new ConfigVersionInterceptor());
                // On the first broadcast of "com.qualator.network.vap" the receiver sends a full
                // config request and unregisters itself, so it fires once.
                this.context.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        requestConfig(null, (ConfigListener) null);
                        ConfigCenter.this.context.unregisterReceiver(this);
                    }
                }, new IntentFilter("com.qualator.network.vap"));
                initialized = true;
            }
        }
    }

    public void attachContext(Context context) {
        // Fills the context only when none is set; it does not mark the instance initialized or
        // register the interceptor or the receiver.
        if (this.context == null) {
            if (context instanceof Activity) {
                this.context = context.getApplicationContext();
            } else {
                this.context = context;
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    private void loadCacheVersion() {
        this.cacheVersion = this.fetch("client_key_cache_version", String.class);
    }

    public void checkVersion(String responseVersion) {

        // Proceeds only when a cache version is stored, is not the text "null", and differs from
        // the header value.
        if (!TextUtils.isEmpty(cacheVersion) && !TextUtils.equals(cacheVersion, "null") && !TextUtils.equals(responseVersion, cacheVersion)) {
            try {
                if (!this.isThrottled()) {
                    // Both values are parsed as long, and a refresh is requested only when the
                    // header value is larger. For example, stored "12" with header "15" sends a
                    // request, while header "9" does nothing. A non-numeric value throws
                    // NumberFormatException, which is caught and printed.
                    long responseVersionInt = Long.parseLong(cacheVersion);
                    long currentVersionInt = Long.parseLong(responseVersion);
                    if (currentVersionInt > responseVersionInt) {
                        requestConfig(null, (ConfigListener) null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private boolean isThrottled() {
        // The window is inclusive: a call exactly 500 ms after the last request is still
        // throttled.
        return System.currentTimeMillis() - this.lastRequestTime <= 500L;
    }

    public String getCacheVersion() {
        return this.cacheVersion;
    }

    void setCacheVersion(String version) {
        // An unchanged value or the literal text "null" is ignored; any other value is kept in
        // memory and persisted.
        if (!TextUtils.equals(this.cacheVersion, version) && !TextUtils.equals(version, "null")) {
            this.cacheVersion = version;
            this.store.put(this.context, buildStoreName(), "client_key_cache_version", version);
        }
    }

    /**
     * The name is the config_name string, an underscore, then the app versionName, for example a
     * suffix of "_2.3.0" for version 2.3.0. An empty versionName leaves only the underscore, and
     * values stored under an older version are not found after an upgrade.
     */
    private String buildStoreName() {
        String versionName = getAppVersionName(context);
        if (TextUtils.isEmpty(versionName)) {
            versionName = "";
        }
        return context.getString(R.string.config_name) + "_" + versionName;
    }


    public static String getAppVersionName(Context ctx) {
        // Returns the text "null" when the package lookup throws; a versionName missing from the
        // package info comes back as null.
        String version = "null";
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return version;
    }
}
