/*
 * Makes authenticated API calls wait while a token refresh runs. onApiRequest parks the calling
 * thread on waitLock for up to 10 s when blocking is enabled in the config, the Api needs auth and
 * TokenRefresher reports a refresh in progress. onAuthChanged wakes every waiter once the refresh
 * finishes.
 */
package com.qualator.network.vap.core.configuration.login;

import android.util.Log;

import com.jalnelix.vap.android.Api;
import com.jalnelix.vap.android.ApiListener;
import com.jalnelix.vap.android.AppId;
import com.qualator.network.vap.core.VapManager;
import com.qualator.network.vap.core.configuration.VapConfig;

/**
 * 登录相关，负责阻塞需鉴权接口
 */
public class LoginBlocker implements ApiListener {

    public static final LoginBlocker instance = new LoginBlocker();

    private Object waitLock = new Object();

    @Override
    public void onApiRequest(AppId appId, Api api) {
        if (api == null) {
            return;
        }
        VapConfig config = VapManager.getInstance().getConfiguration();
        if (config == null) {
            return;
        }
        if (!config.getBlockingEnabled()) {
            Log.e("LoginTAG", "not block api");
            return;
        }
        if (api.auth()) {
            Log.e("LoginTAG", "isRefreshing:" + TokenRefresher.isRefreshing());
            if (TokenRefresher.isRefreshing()) {
                synchronized (waitLock) {
                    try {
                        Log.e("LoginTAG", "api waiting 10s");
                        // Timed wait: if onAuthChanged never arrives, or fired before this thread
                        // took the lock, the request still proceeds after 10000 ms. An interrupt
                        // also lets it proceed at once.
                        waitLock.wait(10 * 1000L);
                        Log.e("LoginTAG", "api waited 10s");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onApiResponse(AppId appId, Api api) {

    }

    @Override
    public void onAuthChanged(boolean success) {
        Log.e("LoginTAG", "onRefreshed:" + success);
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }
}
