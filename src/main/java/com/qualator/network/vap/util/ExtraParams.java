/*
 * Builds a new map of device and app details on each call: a fixed platform, the SDK level, the
 * brand and model, plus DeviceInfo's app version and channel.
 */
package com.qualator.network.vap.util;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Device details sent as extra parameters or headers outside dev mode.
 */
public class ExtraParams {
    public static Map<String, String> getParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("os", String.valueOf(Build.VERSION.SDK_INT));
        // String.valueOf turns a null Build field into the text "null", so brand and model never
        // go in as null.
        params.put("brand", String.valueOf(Build.BRAND));
        params.put("model", String.valueOf(Build.MODEL));
        params.put("version", DeviceInfo.getAppVersion(context));
        params.put("channel", DeviceInfo.getChannel(context));
        return params;
    }
}
