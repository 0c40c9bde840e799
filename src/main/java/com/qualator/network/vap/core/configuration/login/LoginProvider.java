/*
 * Supplies login state to the network layer: whether the user is logged in, identity strings, and
 * the access and refresh tokens. It also offers logout and storing a new access token from the
 * JSON result of a refresh.
 */
package com.qualator.network.vap.core.configuration.login;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

/**
 * 登录态提供者
 */
public interface LoginProvider {

    boolean isLogin();

    String getUserId();

    String getSellerId();

    String getUss();

    /**
     * TokenRefresher.logout() calls this on the configured provider when a refresh fails with one
     * of its logout status codes, and swallows any exception it throws.
     */
    void logout();

    String getRefreshToken();

    void setAccessToken(JSONObject result);

    String getAccessToken();

    /**
     * Used by VapConfig when no provider is set or found. It always reports logged out and returns
     * null for every value; logout and setAccessToken only log.
     */
    LoginProvider fallback = new LoginProvider() {
        @Override
        public boolean isLogin() {
            Log.e("DefaultLogin", "isLogin()");
            return false;
        }

        @Override
        public String getUserId() {
            Log.e("DefaultLogin", "getUserId()");
            return null;
        }

        @Override
        public String getSellerId() {
            Log.e("DefaultLogin", "getSellerId()");
            return null;
        }

        @Override
        public String getUss() {
            Log.e("DefaultLogin", "getUss()");
            return null;
        }

        @Override
        public void logout() {
            Log.e("DefaultLogin", "logout()");
        }

        @Override
        public String getRefreshToken() {
            Log.e("DefaultLogin", "getRefreshToken()");
            return null;
        }

        @Override
        public void setAccessToken(JSONObject result) {
            Log.e("DefaultLogin", "setAccessToken()");
        }

        @Override
        public String getAccessToken() {
            Log.e("DefaultLogin", "getAccessToken()");
            return null;
        }
    };
}
