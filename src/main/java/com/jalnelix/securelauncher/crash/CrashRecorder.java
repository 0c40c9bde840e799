/*
 * Counts crashes in the crash_record preferences and switches safe mode on when they come too
 * fast. For each uncaught exception it loads the stored first-crash time, count and version, adds
 * this crash, and lets isCrashLoop decide and reset the window. It then writes the record back,
 * waits 300 ms and hands the exception to the handler that SafeModeHandler saved at install. Only
 * the stored record carries the count from one process run to the next.
 */
package com.jalnelix.securelauncher.crash;

import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;

import com.jalnelix.securelauncher.SecureLauncher;
import com.jalnelix.securelauncher.util.Logger2;
import com.jalnelix.securelauncher.config.CrashRecord;
import com.jalnelix.securelauncher.config.SafeModeConfig;
import com.jalnelix.securelauncher.config.SafeModeState;

import java.util.List;

/**
 * 对崩溃进行统计，短时间内连续崩溃时进入安全模式
 */
public class CrashRecorder implements Thread.UncaughtExceptionHandler {

    private SharedPreferences prefs;
    private Options handler;
    private CrashRecord record;
    /**
     * The preferences are opened here, so SecureLauncher.init must already have set the context.
     */
    private CrashRecorder(Options handler) {
        this.prefs = SafeModeHandler.getCrashRecordPrefs();
        this.record = new CrashRecord();
        this.handler = handler;
    }


    public static CrashRecorder create(Options handler) {
        return new CrashRecorder(handler);
    }

    @Override
    public synchronized void uncaughtException(Thread thread, Throwable throwable) {
        Logger2.log("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014WDLaunchCrashHandler\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        Logger2.log("call WDLaunchCrashHandler processing!");
        Logger2.log("Thread:" + thread + ",cause:" + throwable.getMessage());
        Logger2.log("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        loadRecord();
        // Both SafeModeState calls run before saveRecord, so the next launch sees the flag; by
        // this point isCrashLoop has already reset the count to 0.
        if (isCrashLoop()) {
            SafeModeState.enterSafeMode();
            SafeModeState.setActive(true);
        }
        saveRecord();
        try {
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 交给原始的默认异常处理器
        SafeModeHandler.getDefaultHandler().uncaughtException(thread, throwable);
    }

    private void loadRecord() {
        record.firstCrashTime = prefs.getLong("crash_timestamp", 0L);
        // Adds one for the crash being handled, so the first crash ever recorded gives a count of
        // 1.
        record.crashCount = prefs.getInt("crash_count", 0) + 1;
        record.appVersionName = prefs.getString("crash_app_version_name", null);

        // A record with no stored version is treated as belonging to the current version.
        if (null == record.appVersionName) {
            record.appVersionName = SecureLauncher.getVersionName();
        }

        // A stored time of 0 means no window exists yet, so the window starts now.
        if (0 == record.firstCrashTime) {
            record.firstCrashTime = System.currentTimeMillis();
        }
        Logger2.log("crashCount:" + record.crashCount + ",firstCrashTime:" + record.firstCrashTime);
    }

    /**
     * With a threshold of 5 and a 24-hour window: a fifth crash within 24 h of the first returns
     * true. A fifth crash 25 h later starts over at count 1 with a new start time. A crash
     * recorded under another version name also starts over at 1.
     */
    private boolean isCrashLoop() {
        // 判定记录的版本是否为当前版本
        if (SecureLauncher.getVersionName().equals(record.appVersionName)) {

            long curTime = System.currentTimeMillis();
            long crashTimeSpan = curTime - record.firstCrashTime;

            int crashCountLimit = SafeModeConfig.getCountThreshold();
            long crashTimeSpanLimit = SafeModeConfig.getTimeWindow();

            if (record.crashCount >= crashCountLimit && crashTimeSpan <= crashTimeSpanLimit) {// 时间窗口内崩溃次数达到crashCountLimit次打开安全模式
                // Reset to zero, not one, because the next crash is loaded as 0 + 1 and begins a
                // fresh count after safe mode is entered.
                record.crashCount = 0;
                record.firstCrashTime = System.currentTimeMillis();
                return true;
            }

            // Also covers a count at or above the limit that falls outside the window, since the
            // branch above only fires inside it.
            if (record.crashCount >= crashCountLimit || crashTimeSpan > crashTimeSpanLimit) {// 超出时间窗口，重新计数
                record.crashCount = 1;
                record.firstCrashTime = System.currentTimeMillis();
            }
        } else { // 版本变化，重新计数
            record.appVersionName = SecureLauncher.getVersionName();
            record.crashCount = 1;
            record.firstCrashTime = System.currentTimeMillis();
        }

        return false;
    }

    private void saveRecord() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("crash_timestamp", record.firstCrashTime);
        editor.putInt("crash_count", record.crashCount);
        editor.putString("crash_app_version_name", record.appVersionName);
        // commit writes synchronously, so the record is stored before the exception is passed on.
        editor.commit();
    }

    /**
     * Built by SafeModeHandler from Builder.extras and held by the recorder.
     */
    public static final class Options {
        public ArrayMap<String, List<String>> extras;

        private Options() {
        }

        public static Options create() {
            return new Options();
        }

        public Options setExtras(ArrayMap<String, List<String>> extras) {
            this.extras = extras;
            return this;
        }
    }
}
