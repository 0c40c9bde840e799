/*
 * Reads and writes the safe-mode flag and records each entry and crash in SafeModeHandler's
 * preference files. Every write uses commit, so it is on disk when the method returns.
 */
package com.jalnelix.securelauncher.config;

import android.content.SharedPreferences;

import com.jalnelix.securelauncher.SecureLauncher;
import com.jalnelix.securelauncher.crash.SafeModeHandler;

/**
 * 安全模式状态：标志存于 safe_mode_config，进入记录存于 safe_mode_report（供 ModeReporter 上报），
 * 最近一次崩溃时间存于 crash_record
 */
public class SafeModeState {

    public static boolean isActive() {
        return SafeModeHandler.getSafeModePrefs().getBoolean("safe_mode_active", false);
    }

    public static void setActive(boolean active) {
        SafeModeHandler.getSafeModePrefs().edit().putBoolean("safe_mode_active", active).commit();
    }

    /**
     * 记录一次进入安全模式
     */
    public static void enterSafeMode() {
        SharedPreferences prefs = SafeModeHandler.getSafeModeReportPrefs();
        // The count is read and then written back one higher, e.g. 2 becomes 3. reported is reset
        // so that ModeReporter logs this entry.
        prefs.edit().putInt("enter_count", prefs.getInt("enter_count", 0) + 1)
                .putLong("enter_time", System.currentTimeMillis())
                .putString("enter_version", SecureLauncher.getVersionName())
                .putBoolean("reported", false)
                .commit();
    }

    /**
     * 记录崩溃发生的时间
     */
    public static void markCrash() {
        SafeModeHandler.getCrashRecordPrefs().edit().putLong("last_crash_time", System.currentTimeMillis()).commit();
    }
}
