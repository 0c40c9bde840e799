package com.jalnelix.tinker.http;

import android.content.Context;

import com.jalnelix.tinker.log.Logger2;

import java.nio.charset.Charset;

/**
 * One UT log line for the collector: a crash (event 1, the stack in args) or a trace event.
 */
public class UTRequest {
    private final UTLog log;

    public UTRequest(Context context, Throwable throwable) {
        this(context, crashLog(throwable));
    }

    public UTRequest(Context context, UTLog log) {
        // getFormattedLog waits for the device fields that init collects.
        DeviceInfo.init(context);
        this.log = log;
    }

    private static UTLog crashLog(Throwable throwable) {
        UTLog log = new UTLog();
        log.event_id = 1;
        log.page = "superTinker";
        log.arg1 = throwable.getClass().getName();
        log.arg2 = String.valueOf(throwable.getMessage());
        log.args = Logger2.throwableToString(throwable);
        log.local_timestamp = String.valueOf(System.currentTimeMillis());
        return log;
    }

    public byte[] getBody() {
        return log.getFormattedLog().getBytes(Charset.forName("UTF-8"));
    }
}
