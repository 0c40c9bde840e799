package com.xiaomi.channel.commonutils.logger;

/**
 * Part of the stand-in for Xiaomi's push SDK (not served here): a log sink the app hands to it.
 */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String msg);

    void log(String msg, Throwable throwable);
}
