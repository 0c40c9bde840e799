package com.koudai.lib.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the maker's device id library: a random id made on first use and kept in the
 * app's preferences, so it stays the same across runs.
 */
public class DeviceIdManager {
    private static DeviceIdInfo info;

    public static synchronized DeviceIdInfo getDeviceIdInfo(Context context) {
        if (info == null && context != null) {
            SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
            String id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("device_id", id).apply();
            }
            info = new DeviceIdInfo();
            info.deviceId = id;
        }
        return info;
    }
}
