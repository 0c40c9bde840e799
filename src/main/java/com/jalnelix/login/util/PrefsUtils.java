package com.jalnelix.login.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The login module's preferences file: the stored response, tokens and cookies. */
public class PrefsUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("wd_login", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /** @return whether the write reached the disk */
    public static boolean putString(Context context, String key, String value) {
        return prefs(context).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
