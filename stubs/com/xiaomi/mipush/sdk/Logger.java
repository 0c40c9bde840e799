package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/**
 * Part of the stand-in for Xiaomi's push SDK: holds the app's log sink, which MiPushClient writes to.
 */
public class Logger {
    static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface loggerInterface) {
        logger = loggerInterface;
    }

    static void log(String msg) {
        if (logger != null) {
            logger.log(msg);
        }
    }
}
