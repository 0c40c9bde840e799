/*
 * Keeps a process-wide installed flag; install only ever sets it to true, and nothing here clears
 * it.
 */
package com.jalnelix.securelauncher.config;

import com.jalnelix.securelauncher.SecureLauncher;

/**
 * 崩溃防护：安装后且 Builder.setGuardEnabled(true) 时，崩溃直接交给 Builder 的异常处理器，不计入安全模式
 */
public class LaunchGuard {
    private static boolean installed;

    public static void install() {
        installed = true;
    }

    public static boolean isGuardActive() {
        return installed && SecureLauncher.isEnabled();
    }
}
