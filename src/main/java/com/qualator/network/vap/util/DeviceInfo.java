package com.qualator.network.vap.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * App and device facts sent in each call's context.
 */
public class DeviceInfo {
    private static final String SESSION_ID = UUID.randomUUID().toString();

    private static PackageInfo packageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(packageInfo(context).versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getChannel(Context context) {
        return Strings.getChannel(context);
    }

    /**
     * "1" while the app is in the foreground, else "0".
     */
    public static String getAppStatus(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? "1" : "0";
    }

    /**
     * "wifi", "mobile", another network type name in lower case, or "none".
     */
    public static String getNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) return "none";
            return info.getTypeName().toLowerCase();
        } catch (Exception e) {
            return "none";
        }
    }

    public static String getSessionId(Context context) {
        return SESSION_ID;
    }

    /**
     * The SIM operator's MCC+MNC as a number, 0 when unknown.
     */
    public static int getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm.getSimOperator();
            return Strings.isEmpty(op) ? 0 : Integer.parseInt(op);
        } catch (Exception e) {
            return 0;
        }
    }
}
