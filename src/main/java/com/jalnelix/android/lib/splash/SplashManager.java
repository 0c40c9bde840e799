package com.jalnelix.android.lib.splash;

import android.app.Application;

/**
 * Keeps the splash theme the config centre chose; SplashImageView shows the picture of that
 * theme (drawable "splash_<code>") when the app has one, else the picture its layout gives.
 */
public class SplashManager {
    private static String themeCode;

    public static void init(Application application, String code) {
        themeCode = code;
    }

    static String getThemeCode() {
        return themeCode;
    }
}
