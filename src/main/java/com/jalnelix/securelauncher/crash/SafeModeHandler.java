/*
 * Routes each crash in the process, once installed as the default uncaught exception handler.
 * While LaunchGuard reports the guard active, a crash goes straight to the wrapped builder
 * handler. Otherwise the crash is marked in SafeModeState, the thread waits 200 ms, and the crash
 * goes to CrashRecorder if secure mode is enabled in the config, or to the wrapped handler if not.
 * install must run to save the previous default handler, which CrashRecorder calls at the end. The
 * static helpers open the module's three preference files, each through SecureLauncher.getContext.
 */
package com.jalnelix.securelauncher.crash;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnelix.securelauncher.SecureLauncher;
import com.jalnelix.securelauncher.config.LaunchGuard;
import com.jalnelix.securelauncher.config.SafeModeConfig;
import com.jalnelix.securelauncher.config.SafeModeState;

/**
 * 处理崩溃的核心逻辑主类，退出后交给系统处理
 *
 */
public class SafeModeHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler exceptionHandler;
    private Thread.UncaughtExceptionHandler recordingHandler;
    /**
     * Static so CrashRecorder can reach it through getDefaultHandler; it is null until install
     * runs, and stays null if no default handler existed before.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;

    private SafeModeHandler(SecureLauncher.Builder builder) {
        this.exceptionHandler = HandlerWrapper.wrap(builder.exceptionHandler);
        this.recordingHandler = CrashRecorder.create(CrashRecorder.Options.create().setExtras(builder.extras));
    }


    /**
     * 内部创建WDLaunchCrashHandler工厂方法
     *
     * @param builder Builder实例
     * @return WDLaunchCrashHandler实例
     */
    public static SafeModeHandler create(SecureLauncher.Builder builder) {
        return new SafeModeHandler(builder);
    }

    /**
     * 崩溃处理入口：安全模式开关打开时先交给CrashRecorder统计，其余情况交给exceptionHandler
     *
     * @param thread    崩溃主线程
     * @param throwable 捕获异常
     */
    @Override
    public synchronized void uncaughtException(Thread thread, Throwable throwable) {
        if (LaunchGuard.isGuardActive()) {
            exceptionHandler.uncaughtException(thread, throwable);
        } else {
            // 记录崩溃标志
            SafeModeState.markCrash();

            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The switch is read from the preferences at crash time, not cached at install.
            if (SafeModeConfig.isSecureModeEnabled()) {
                recordingHandler.uncaughtException(thread, throwable);
            } else {
                exceptionHandler.uncaughtException(thread, throwable);
            }
        }
    }

    /**
     * 获取系统原始的处理异常实例，这样我们可以交给系统处理异常，最后崩溃退出
     *
     * @return 系统原始的异常处理实例
     */
    public static Thread.UncaughtExceptionHandler getDefaultHandler() {
        return defaultHandler;
    }


    /**
     * 保存原始的默认异常处理器并注册自身
     */
    public void install() {
        // Save first, then register: in the reverse order the saved handler would be this object,
        // and CrashRecorder would pass each crash back into it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    public static SharedPreferences getSafeModePrefs() {
        return SecureLauncher.getContext().getSharedPreferences("safe_mode_config", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getCrashRecordPrefs() {
        return SecureLauncher.getContext().getSharedPreferences("crash_record", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSafeModeReportPrefs() {
        return SecureLauncher.getContext().getSharedPreferences("safe_mode_report", Context.MODE_PRIVATE);
    }
}
