package com.qualator.tinker.monitor;

import com.jalnelix.tinker.http.UTLog;

import java.util.Map;

/**
 * Builds one trace event (page, event id, three args, extra args and whether it failed) as a UT
 * log line for the collector.
 */
public class TraceBuilderAdapter {
    private final UTLog log = new UTLog();

    public TraceBuilderAdapter setPage(String page) {
        log.page = page;
        return this;
    }

    public TraceBuilderAdapter setEventId(int eventId) {
        log.event_id = eventId;
        return this;
    }

    public TraceBuilderAdapter setArg1(String arg1) {
        log.arg1 = arg1;
        return this;
    }

    public TraceBuilderAdapter setArg2(String arg2) {
        log.arg2 = arg2;
        return this;
    }

    public TraceBuilderAdapter setArg3(String arg3) {
        log.arg3 = arg3;
        return this;
    }

    /** Written as "key=value" pairs joined by commas. */
    public TraceBuilderAdapter setArgs(Map<String, String> args) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : args.entrySet()) {
            sb.append(sb.length() == 0 ? "" : ",").append(entry.getKey()).append('=').append(entry.getValue());
        }
        log.args = sb.toString();
        return this;
    }

    public TraceBuilderAdapter setFailed(boolean failed) {
        log.reserve1 = failed ? "failed" : "success";
        return this;
    }

    public UTLog build() {
        log.local_timestamp = String.valueOf(System.currentTimeMillis());
        return log;
    }
}
