/*
 * Static helpers around LoginManager: refreshing the login session and reaching a preference store
 * kept per logged-in user.
 */
package com.jalnelix.campus.base.util;

import android.content.Context;

import com.koudai.ContextHolder;
import com.koudai.lib.storage.PreferenceStore;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.model.response.LoginResponse;

public class LoginUtil {

    public static void refreshSession(Context context) {
        try {
            // A null context falls back to ContextHolder's; if that is null too nothing happens,
            // and any exception from the login call is printed and swallowed.
            context = (context == null ? ContextHolder.getContext() : context);
            if (context != null) {
                LoginManager.getInstance().login(context, 10000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static LoginResponse getLoginResponse() {
        return LoginManager.getInstance().getLoginResponse();
    }

    public static void saveLoginResponse(LoginResponse response) {

    }

    public static void clearLogin() {

    }

    /**
     * 获取当前登录的preference对象
     */
    public static PreferenceStore.Preference getPreference(Context context) {
        // Needs a current login response, because its userId names the store, which is
        // "campusPreference_" followed by that id.
        return PreferenceStore.getPreference(context, "campusPreference_" + getLoginResponse().userId);
    }
}
