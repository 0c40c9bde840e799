package com.qualator.httpdns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Network type and operator of the device, as the HTTP DNS cache keys and headers name them.
 */
public class NetworkUtils {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static final int OPERATOR_UNKNOWN = 0;
    public static final int OPERATOR_TELECOM = 3;
    public static final int OPERATOR_MOBILE = 4;
    public static final int OPERATOR_UNICOM = 5;

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static int getConnectionType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) return TYPE_NONE;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    public static String networkTypeName(int type) {
        switch (type) {
            case TYPE_WIFI:
                return "wifi";
            case TYPE_MOBILE:
                return "mobile";
            default:
                return "none";
        }
    }

    /**
     * The operator from the SIM's MCC+MNC (China: 46000/02/07 mobile, 46001/06 unicom,
     * 46003/05/11 telecom).
     */
    public static int getOperatorCode(Context context) {
        String op = null;
        try {
            op = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        } catch (Exception e) {
            // unknown
        }
        if (op == null) return OPERATOR_UNKNOWN;
        if (op.equals("46000") || op.equals("46002") || op.equals("46007")) return OPERATOR_MOBILE;
        if (op.equals("46001") || op.equals("46006")) return OPERATOR_UNICOM;
        if (op.equals("46003") || op.equals("46005") || op.equals("46011")) return OPERATOR_TELECOM;
        return OPERATOR_UNKNOWN;
    }

    public static String operatorNameFor(int code) {
        switch (code) {
            case OPERATOR_MOBILE:
                return "mobile";
            case OPERATOR_UNICOM:
                return "unicom";
            case OPERATOR_TELECOM:
                return "telecom";
            default:
                return "unknown";
        }
    }

    public static String getWifiSsid(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if (info != null && info.getSSID() != null) return info.getSSID().replace("\"", "");
        } catch (Exception e) {
            // unknown
        }
        return "wifi";
    }
}
