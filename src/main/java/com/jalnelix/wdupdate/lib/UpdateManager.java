/*
 * Keeps one process-wide update checker that reads two update descriptions from ConfigCenter,
 * under "apk_update" and "apk_ab_update", and picks one of them. It reports the outcome to the
 * UpdateListener through UpdateUtils.post and may start UpdateActivity. init must supply a context
 * before checkUpdate can act: a checkUpdate made earlier only raises the checking flag, and init
 * replays it. When a DownloadCallback is set, a Messenger over messageHandler goes with the
 * activity intent, so the activity's messages come back to that callback.
 */
package com.jalnelix.wdupdate.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.qualator.configcenter.ConfigCenter;

public class UpdateManager {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile UpdateManager instance;
    private Context appContext;
    private UpdateListener updateListener;
    private boolean initialized;
    /**
     * Stays true from a checkUpdate call until a check has run to the end; init reads it to decide
     * whether to run a check that was deferred.
     */
    private boolean checking;
    private DownloadCallback callback;
    private ConfigCenter configCenter;
    /**
     * Zero means no custom layout; only a nonzero id is put in the intent as the "layout" extra.
     */
    private int layoutId;
    /**
     * When false, showUpdateActivity still applies its checks but never starts the activity.
     */
    private boolean showUi = true;

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    private UpdateManager() {
    }

    /**
     * Forwards messages sent back by UpdateActivity to the download callback.
     */
    private Handler messageHandler = new Handler() {
        // Codes map as follows: 0 to onStart, 1 to onProgress with arg1, 2 to onFinish with arg1
        // and obj cast to String. Other codes are ignored. The callback is read when the message
        // arrives, so replacing it after launch redirects later messages.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && callback != null) {
                callback.onStart();
            }
            if (msg.what == 1 && callback != null) {
                callback.onProgress(msg.arg1);
            }
            if (msg.what == 2 && callback != null) {
                callback.onFinish(msg.arg1, (String) msg.obj);
            }
        }

    };

    public void init(Context appContext) {
        // Keeps the application context rather than the one passed in, because the singleton
        // outlives any activity.
        this.appContext = ((Context) UpdateUtils.checkNotNull((Object) appContext)).getApplicationContext();
        configCenter = ConfigCenter.getInstance();
        initialized = true;
        // Runs the check that an earlier checkUpdate left pending while it was uninitialized.
        if (checking) {
            checkUpdate();
        }
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void checkUpdate() {
        checking = true;
        // Home asks before the start's delayed phase has run init: init runs the check then.
        if (!initialized) {
            return;
        }
        // Both descriptions are read synchronously from ConfigCenter's local store; neither call
        // goes to the network here.
        UpdateResponse response = configCenter.fetch("apk_update", UpdateResponse.class);
        UpdateResponse abNewResponse = configCenter.fetch("apk_ab_update", UpdateResponse.class);
        boolean hasUpdate;
        UpdateResponse realResponse;
        // With neither description present, the listener gets code 500 with no response and no
        // activity is started.
        if (response == null && abNewResponse == null) {
            Log.e("WdUpdate", "check app version from appConf success，but response is both null");
            notifyResult(500, null);
        } else if (response == null || abNewResponse == null) {
            realResponse = response;
            if (response == null) {
                realResponse = abNewResponse;
            }

            hasUpdate = UpdateUtils.isNewVersion(realResponse.versionName,
                    UpdateUtils.getVersionName(appContext));
            // When isNewVersion says the served version is not newer than the installed one,
            // updateType is forced to 0. The listener then sees no update, and showUpdateActivity
            // skips the launch.
            if (!TextUtils.isEmpty(realResponse.versionName) && !hasUpdate) {
                realResponse.updateType = 0;
            }

            notifyResult(realResponse.updateType, realResponse);
            this.showUpdateActivity(realResponse);
        } else if (TextUtils.isEmpty(response.versionName) && TextUtils.isEmpty(abNewResponse.versionName)) {
            notifyResult(0, null);
        } else {
            if (!TextUtils.isEmpty(response.versionName) && !TextUtils.isEmpty(abNewResponse.versionName)) {
                // getNewerResponse may return null; that case is reported below as "no update".
                realResponse = UpdateUtils.getNewerResponse(response, abNewResponse);
            } else if (!TextUtils.isEmpty(response.versionName)) {
                realResponse = response;
            } else {
                realResponse = abNewResponse;
            }
            if (realResponse == null) {
                Log.e("WdUpdate", "check app version from appConf success，version compare is failed");
                notifyResult(0, null);
            } else {
                hasUpdate = UpdateUtils.isNewVersion(realResponse.versionName, UpdateUtils.getVersionName(appContext));
                if (!TextUtils.isEmpty(realResponse.versionName) && !hasUpdate) {
                    realResponse.updateType = 0;
                }

                notifyResult(realResponse.updateType, realResponse);
                this.showUpdateActivity(realResponse);
            }
        }
        // Only a run that gets past the init check clears the flag, so the early return leaves it
        // set for init to see.
        checking = false;
    }

    public void notifyResult(final int type, final UpdateResponse result) {
        // The listener is checked here to skip posting at all, and again inside the runnable
        // because it may be cleared before the runnable runs.
        if (this.updateListener != null) {
            UpdateUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (updateListener != null) {
                        updateListener.onCheckResult(type, result);
                    }
                }
            });
        }
    }

    private void showUpdateActivity(UpdateResponse realResponse) {
        if (realResponse != null) {
            // The launch is skipped when updateType is 0, the APK URL is empty, the size is 0, or
            // the served versionName equals the installed one.
            if (realResponse.updateType == 0 || TextUtils.isEmpty(realResponse.apkUrl) || realResponse.apkSize == 0 ||
                    TextUtils.equals(realResponse.versionName, UpdateUtils.getVersionName(appContext))) {
                Log.d("WdUpdate", "The version is the latest version");
            } else {
                if (showUi) {
                    Intent intent = new Intent(this.appContext, UpdateActivity.class);
                    if (layoutId != 0) {
                        intent.putExtra("layout", layoutId);
                    }
                    intent.putExtra("data", realResponse);
                    if (callback != null) {
                        // A Messenger is attached only when a callback exists, so the activity can
                        // report progress back through messageHandler.
                        intent.putExtra("handler", new Messenger(messageHandler));
                    }
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.appContext.startActivity(intent);
                }
            }
        }
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public DownloadCallback getCallback() {
        return this.callback;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public boolean isChecking() {
        return this.checking;
    }
}
