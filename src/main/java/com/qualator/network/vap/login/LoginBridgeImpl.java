/*
 * Implements LoginProvider by forwarding each call to the LoginManager singleton, fetched anew on
 * every call, so the class holds no state of its own.
 */
package com.qualator.network.vap.login;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.login.LoginManager;
import com.qualator.network.vap.core.configuration.login.LoginProvider;

/**
 * Every method catches any Exception from LoginManager and prints it. Then it falls back to false
 * for isLogin, null for the string getters, and nothing for the void methods, so callers must
 * handle null.
 */
public class LoginBridgeImpl implements LoginProvider {


    @Override
    public boolean isLogin() {
        try {
            // A failure here reads the same as being logged out, so callers cannot tell the two
            // apart.
            return LoginManager.getInstance().isLoggedIn();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public String getUserId() {
        try {
            return LoginManager.getInstance().getUserId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String getSellerId() {
        try {
            return LoginManager.getInstance().getSellerId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String getUss() {
        try {
            return LoginManager.getInstance().getUss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void logout() {
        try {
            // Errors from logout are swallowed, so callers get no signal that logout failed.
            LoginManager.getInstance().logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getRefreshToken() {
        try {
            return LoginManager.getInstance().getRefreshToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void setAccessToken(JSONObject accessToken) {
        try {
            LoginManager.getInstance().saveLoginResponse(accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAccessToken() {
        try {
            // Reads through getToken, while setAccessToken writes through saveLoginResponse, so
            // the two names differ from the manager calls they use.
            return LoginManager.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
