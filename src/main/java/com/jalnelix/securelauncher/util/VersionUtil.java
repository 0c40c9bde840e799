/*
 * Returns the installed package's version name, or an empty string if the name is null or the
 * lookup throws, so callers never get null.
 */
package com.jalnelix.securelauncher.util;

import android.content.Context;

import com.jalnelix.securelauncher.SecureLauncher;

/**
 * 当前安装包的版本名，崩溃记录按版本计数
 */
public class VersionUtil {
    public static String getVersionName() {
        Context context = SecureLauncher.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
