/*
 * Reads the safe-mode settings from the safe_mode_config preferences and falls back to built-in
 * defaults: secure mode on, a threshold of five crashes, and a 24-hour window. A stored count or
 * window of zero or below is replaced by the default.
 */
package com.jalnelix.securelauncher.config;

import com.jalnelix.securelauncher.crash.SafeModeHandler;

/**
 * 默认配置信息
 */
public class SafeModeConfig {

    /**
     * 24*3600*1000 = 86,400,000 ms, which still fits in an int before it is widened to long.
     */
    private static long timeWindowMillis = 24*3600*1000;
    private static int countThreshold = 5;

    private static boolean secureModeDefault = true;

    public static boolean isSecureModeEnabled() {
        return SafeModeHandler.getSafeModePrefs().getBoolean("config_secure_mode_enabled", secureModeDefault);
    }

    public static int getCountThreshold() {
        int ret = SafeModeHandler.getSafeModePrefs().getInt("config_count_threshold", countThreshold);
        return ret <= 0 ? countThreshold : ret;
    }

    public static long getTimeWindow() {
        long ret = SafeModeHandler.getSafeModePrefs().getLong("config_time_threshold", timeWindowMillis);
        return ret <= 0 ? timeWindowMillis : ret;
    }
}
