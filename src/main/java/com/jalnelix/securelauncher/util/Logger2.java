/*
 * The switch is read on every call, so changing it takes effect from the next message on.
 */
package com.jalnelix.securelauncher.util;

import android.util.Log;

import com.jalnelix.securelauncher.SecureLauncher;

/**
 * 安全启动模块日志，只在 Builder.setDebug(true) 时输出
 */
public class Logger2 {
    public static void log(String msg) {
        if (SecureLauncher.isLogEnabled()) {
            Log.d("WDSafeLauncher", msg);
        }
    }
}
