/*
 * Collects device, app and SIM attributes as strings into one static map that UTLog formats into
 * log lines. init starts a background thread that runs fillInfo, which fills nineteen keys once
 * and then sets the volatile ready flag; getInfo spins until that flag is set, so init has to run
 * before it. The telephony getters read only when READ_PHONE_STATE is granted and give ""
 * otherwise. The meta-data and resource getters fall back to fixed defaults when a lookup throws.
 */
package com.jalnelix.tinker.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceInfo {

    /**
     * Checks the grant for this app's own package at call time, so a permission revoked later is
     * seen on the next call.
     */
    public static boolean hasPermission(Context context, String pms) {
        PackageManager pm = context.getPackageManager();
        return pm.checkPermission(pms, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取操作系统名称
     *
     * @return
     */
    static String getOsName() {
        return "Android";
    }

    /**
     * 获取操作系统版本
     *
     * @return
     */
    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机品牌
     *
     * @return
     */
    static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取cpu编码
     *
     * @return
     */
    static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    /**
     * 获取手机型号标识
     *
     * @return
     */
    static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取device id
     *
     * @param context
     * @return
     */
    static String getDeviceId(Context context) {
        String did = "";
        try {
            // Without READ_PHONE_STATE the telephony call is skipped and "" is returned; a null ID
            // or any exception also ends as "".
            if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                did = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return did == null ? "" : did;
    }

    /**
     * 获取手机分辨率
     *
     * @param context
     * @return
     */
    static String getResolution(Context context) {

        String resolution = "";
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            // Width and height in pixels joined by "*", for example "1080*1920"; stays "" if any
            // step throws.
            resolution = dm.widthPixels + "*" + dm.heightPixels;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return resolution;
    }

    /**
     * 获取网络运营商名称
     *
     * @param context
     * @return
     */
    static String getCarrierName(Context context) {
        // Starts as null so that a missing permission, a null operator name and an exception all
        // reach the "" fallback.
        String oper = null;
        try {
            if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String operatorName = tm.getNetworkOperatorName();
                if (operatorName != null) {
                    oper = operatorName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oper == null ? "" : oper;
    }

    /**
     * 获取手机系统语言
     *
     * @return
     */
    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取app versionname
     *
     * @param context
     * @return
     */
    public static String getAppVersion(Context context) {
        String versionName = null;
        try {
            // Flag 0 asks for no extra package details; a package that is not found is caught and
            // yields "".
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName == null ? "" : versionName;
    }

    /**
     * 获取手机imei号
     *
     * @param context
     * @return
     */
    static String getImei(Context context) {

        String imei = "";
        try {
            if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Same call as getDeviceId, so "imei" and "device_id" end up holding the same
                // value.
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei == null ? "" : imei;
    }

    /**
     * Reads the subscriber ID under the same permission rule as getDeviceId; a null result or an
     * exception yields "".
     */
    static String getImsi(Context context) {

        String imsi = "";
        try {
            if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imsi = telephonyManager.getSubscriberId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imsi == null ? "" : imsi;
    }

    static final String getChannel(Context context) {
        return readChannel(context);
    }

    /**
     * Returns the KD_CHANNEL meta-data value when it is non-empty, otherwise "default_channel"; an
     * app with no meta-data has a null bundle, whose NullPointerException is caught and also gives
     * the default.
     */
    static final String readChannel(Context context) {
        String channel = "default_channel";
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            String tempChannel = metaData.getString("KD_CHANNEL");
            if (!TextUtils.isEmpty(tempChannel)) {
                return tempChannel;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
            return channel;
        }
        return channel;
    }

    static final String getSdkVersion(Context context) {
        String sdkVersion;
        try {
            String packageName = context.getPackageName();
            Resources resources = context.getResources();
            // getIdentifier returns 0 when no string resource has that name, and getString(0) then
            // throws, so the "0.0.2" fallback is used.
            int id = resources.getIdentifier("wdut_version", "string", packageName);
            sdkVersion = context.getString(id);
        } catch (Exception ignore) {
            ignore.printStackTrace();
            sdkVersion = "0.0.2";
        }
        return sdkVersion;
    }

    static String getAppKey(Context context) {
        String appkey;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The "tinker" fallback applies only when this throws; a bundle without UT_APP_KEY
            // returns null instead.
            appkey = appInfo.metaData.getString("UT_APP_KEY");
        } catch (Exception ignore) {
            ignore.printStackTrace();
            appkey = "tinker";
        }
        return appkey;
    }

    /**
     * Written once by fillInfo and then only read; getInfo hands out this map itself, not a copy.
     */
    private static final Map<String, String> infoCache = new HashMap<String, String>();
    /**
     * Volatile so the thread spinning in getInfo sees the flag set on the fill thread; because it
     * is set after all puts, that thread also sees the full map.
     */
    private static volatile boolean ready = false;

    /**
     * Locks the class like fillInfo, so it waits while a fill is running; calls made before the
     * first fill completes each start a thread, but only the first thread to get the lock fills
     * the map.
     */
    public static synchronized void init(final Context context) {
        if (infoCache.isEmpty()) {
            new Thread() {
                @Override
                public void run() {
                    fillInfo(context);
                }
            }.start();
        }
    }

    private static synchronized void fillInfo(Context context) {
        // Rechecked under the lock, so an extra thread started by a repeated init finds the map
        // full and does nothing.
        if (infoCache.isEmpty()) {
            infoCache.put("app_key", getAppKey(context));
            infoCache.put("app_version", getAppVersion(context));
            infoCache.put("brand", getBrand());
            infoCache.put("carrier", getCarrierName(context));
            infoCache.put("channel", getChannel(context));
            infoCache.put("cpu", getCpuAbi());
            infoCache.put("device_id", getDeviceId(context));
            infoCache.put("device_model", getModel());
            infoCache.put("imei", getImei(context));
            infoCache.put("imsi", getImsi(context));
            infoCache.put("language", getLanguage());
            infoCache.put("os", getOsName());
            infoCache.put("os_version", getOsVersion());
            // Protocol version and sdk_type are constants, not read from the device.
            infoCache.put("protocol_version", "0.0.2");
            infoCache.put("resolution", getResolution(context));
            infoCache.put("sdk_type", "hz");
            infoCache.put("sdk_version", getSdkVersion(context));
            infoCache.put("cuid", "");
            infoCache.put("suid", "");
            ready = true;
        }
    }

    // Busy-waits until the background thread started by init has filled the cache
    public static Map<String, String> getInfo() {
        // Each pass rereads the volatile flag; if init was never called, nothing sets it and this
        // loop does not end.
        while (!ready) {

        }
        return infoCache;
    }
}
