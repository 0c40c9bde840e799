package com.qualator.network.vap.core.configuration.login;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

/**
 * 登录态提供者
 */
public interface LoginProvider {

    boolean isLogin2();

    String getUserId2();

    String getSellerId2();

    String getUss2();

    void logout2();

    String getRefreshToken2();

    void setAccessToken2(JSONObject result);

    String getAccessToken2();

    /**
     * Used by VapConfig when no provider is set or found. It always reports logged out and returns
     * null for every value; logout2 and setAccessToken2 only log.
     */
    LoginProvider fallback = new LoginProvider() {
        @Override
        public boolean isLogin2() {
            Log.e("DefaultLogin", "isLogin()");
            return false;
        }

        @Override
        public String getUserId2() {
            Log.e("DefaultLogin", "getUserId()");
            return null;
        }

        @Override
        public String getSellerId2() {
            Log.e("DefaultLogin", "getSellerId()");
            return null;
        }

        @Override
        public String getUss2() {
            Log.e("DefaultLogin", "getUss()");
            return null;
        }

        @Override
        public void logout2() {
            Log.e("DefaultLogin", "logout()");
        }

        @Override
        public String getRefreshToken2() {
            Log.e("DefaultLogin", "getRefreshToken()");
            return null;
        }

        @Override
        public void setAccessToken2(JSONObject result) {
            Log.e("DefaultLogin", "setAccessToken()");
        }

        @Override
        public String getAccessToken2() {
            Log.e("DefaultLogin", "getAccessToken()");
            return null;
        }
    };
}
