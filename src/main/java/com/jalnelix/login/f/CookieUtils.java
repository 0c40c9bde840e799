package com.jalnelix.login.f;

import android.content.Context;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.util.PrefsUtils;

import java.util.List;

/**
 * Puts the account's cookies into the WebView cookie store, and keeps them in the "userCookies"
 * preference so they can be set again at the next start.
 */
public class CookieUtils {

    /** Sets the kept cookies again. */
    public static void applyCookies(Context context) {
        String kept = PrefsUtils.getString(context, "userCookies");
        if (kept != null) {
            setCookies(JSON.parseObject(kept, new TypeReference<List<LoginResponse.UserCookies>>() {
            }));
        }
    }

    public static void applyCookies(Context context, List<LoginResponse.UserCookies> cookies) {
        if (cookies != null) {
            setCookies(cookies);
            PrefsUtils.putString(context, "userCookies", JSON.toJSONString(cookies));
        }
    }

    private static void setCookies(List<LoginResponse.UserCookies> cookies) {
        CookieManager manager = CookieManager.getInstance();
        for (LoginResponse.UserCookies cookie : cookies) {
            manager.setCookie(cookie.domain, cookie.name + "=" + cookie.value);
        }
        manager.flush();
    }
}
