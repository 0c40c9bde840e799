package com.koudai.lib.log;

import android.util.Log;

/**
 * Part of the stand-in for the maker's log library: a named logger writing to logcat.
 */
public class LogWriter {
    private final String tag;

    LogWriter(String tag) {
        this.tag = tag;
    }

    public void debug(String msg) {
        Log.d(tag, msg);
    }

    public void debug(String msg, Throwable throwable) {
        Log.d(tag, msg, throwable);
    }
}
