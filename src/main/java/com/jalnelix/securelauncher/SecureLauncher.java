/*
 * Holds the process-wide state of the safe-launch module. init stores the application context and
 * version name and installs LaunchGuard, then applyBuilder copies the builder flags and installs a
 * SafeModeHandler as the default uncaught exception handler. It then reads whether safe mode is
 * active, clears the stored flag and reports if the flag was set. The crash classes read this
 * state through the static getters, and getContext throws until init has run, so every preference
 * helper in SafeModeHandler needs init first.
 */
package com.jalnelix.securelauncher;

import android.app.Application;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.jalnelix.securelauncher.util.VersionUtil;
import com.jalnelix.securelauncher.config.LaunchGuard;
import com.jalnelix.securelauncher.config.ModeReporter;
import com.jalnelix.securelauncher.config.SafeModeState;
import com.jalnelix.securelauncher.crash.SafeModeHandler;
import com.jalnelix.securelauncher.exception.WDLaunchException;

import java.util.List;

/**
 * WDSafeLauncher入口类
 *
 */
public class SecureLauncher {

    /**
     * Copied from Builder.guardEnabled in applyBuilder and read only through isEnabled.
     */
    private static boolean enabled;
    private static Context appContext;
    /**
     * Snapshot of SafeModeState.isActive() taken once in applyBuilder; it stays true for this
     * launch even after resetSafeMode clears the stored flag.
     */
    private static boolean safeModeActive = false;
    private static String versionName;

    private static boolean logEnabled = false;

    /**
     * 初始化安全启动模块
     *
     * @param context Context，不允许为null
     * @param builder Builder，不允许为null
     * @see {@link SecureLauncher.Builder}
     */
    public static void init(Context context, Builder builder) {
        if (context == null || builder == null) {
            throw new WDLaunchException("WDSafeLauncher:context or builder can not be null!");
        }

        // An Application is kept as is, and any other context is swapped for its application
        // context, so the static field holds a context that lives as long as the process.
        appContext = context instanceof Application ? context : context.getApplicationContext();
        versionName = VersionUtil.getVersionName();
        LaunchGuard.install();

        // Runs last because SafeModeHandler builds a CrashRecorder whose constructor already calls
        // getContext, and the recorder compares against getVersionName.
        applyBuilder(builder);
    }

    /**
     * 初始化的时候配置参数，Crash防护模块使用
     *
     * @param builder
     */
    private static void applyBuilder(SecureLauncher.Builder builder) {
        enabled = builder.guardEnabled;
        logEnabled = builder.debug;

        // The handler saves the previous default handler before registering itself, and
        // CrashRecorder passes each counted crash on to that saved handler.
        SafeModeHandler.create(builder).install();

        // 获取安全模式状态
        safeModeActive = SafeModeState.isActive();

        // 复位安全模式
        resetSafeMode();

        if (safeModeActive) {//上报安全模式
            ModeReporter.report();
        }
    }


    /**
     * 获取核心功能内部Context
     *
     * @return 安全启动模块内部Context
     * @throws WDLaunchException 如果没有初始化
     */
    public static Context getContext() {
        if (appContext == null) {
            throw new WDLaunchException("WDSafeLauncher uninitialized!");
        }
        return appContext;
    }

    /**
     * 模块是否启动
     *
     * @return 如果（崩溃防护）启动返回true，否则返回false
     */
    public static boolean isEnabled() {
        return enabled;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * 本次启动是否处于安全模式（上次运行在时间窗口内连续崩溃）
     */
    public static boolean isSafeModeActive() {
        return safeModeActive;
    }


    /**
     * Clears only the persisted flag; isSafeModeActive keeps returning true for the rest of this
     * launch.
     */
    static void resetSafeMode() {
        // 如果当前是安全模式，复位安全模式标志
        if (safeModeActive) {
            SafeModeState.setActive(false);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * WDSafeLauncher启动参数构造
     */
    public static final class Builder {

        private Builder() {
        }

        public boolean guardEnabled;
        public boolean debug;


        /**
         * Has no setter, so callers assign it directly; SafeModeHandler passes it through
         * HandlerWrapper.wrap.
         */
        public Thread.UncaughtExceptionHandler exceptionHandler;
        /**
         * Forwarded to CrashRecorder.Options.setExtras when the handler is created.
         */
        public ArrayMap<String, List<String>> extras;

        /**
         * 设置是否启动崩溃防护模块
         *
         * @return Builder实例
         */
        public Builder setGuardEnabled(boolean guardEnabled) {
            this.guardEnabled = guardEnabled;
            return this;
        }

        /**
         * 设置是否输出日志
         */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

    }


}
