/*
 * Logs a safe-mode entry once, as a warning with the entry count, time, version and last crash
 * time, then marks it as reported.
 */
package com.jalnelix.securelauncher.config;

import android.content.SharedPreferences;
import android.util.Log;

import com.jalnelix.securelauncher.crash.SafeModeHandler;

/**
 * 上报进入安全模式：每次进入只上报一次
 */
public class ModeReporter {

    public static void report() {
        SharedPreferences prefs = SafeModeHandler.getSafeModeReportPrefs();
        // SafeModeState.enterSafeMode clears this flag, so the next entry is logged again.
        if (prefs.getBoolean("reported", false)) {
            return;
        }
        Log.w("WDSafeLauncher", "safe mode entered: count=" + prefs.getInt("enter_count", 0)
                + ",time=" + prefs.getLong("enter_time", 0L) + ",version=" + prefs.getString("enter_version", null)
                + ",lastCrash=" + SafeModeHandler.getCrashRecordPrefs().getLong("last_crash_time", 0L));
        prefs.edit().putBoolean("reported", true).commit();
    }
}
