package com.koudai.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the maker's app-info helper (its library can't be had here): the installed version name. */
public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
