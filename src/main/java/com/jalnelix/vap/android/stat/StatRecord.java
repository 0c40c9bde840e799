package com.jalnelix.vap.android.stat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One network statistics record, filled through fluent setters.
 */
public class StatRecord {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public static StatRecord create() {
        return new StatRecord();
    }

    private StatRecord put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public StatRecord setSdkVersion(String v) { return put("sdkVersion", v); }

    public StatRecord setDuration(String v) { return put("duration", v); }

    public StatRecord setRequestLength(long v) { return put("requestLength", v); }

    public StatRecord setResponseLength(String v) { return put("responseLength", v); }

    public StatRecord setSuccess(boolean v) { return put("success", v); }

    public StatRecord setIpDirect(boolean v) { return put("ipDirect", v); }

    public StatRecord setIp(String v) { return put("ip", v); }

    public StatRecord setProtocol(String v) { return put("protocol", v); }

    public StatRecord setHttpCode(int v) { return put("httpCode", v); }

    public StatRecord setErrorCode(int v) { return put("errorCode", v); }

    public StatRecord setErrorMessage(String v) { return put("errorMessage", v); }

    public StatRecord setUrl(String v) { return put("url", v); }

    public StatRecord setSource(String v) { return put("source", v); }

    public StatRecord setTraceId(String v) { return put("traceId", v); }

    public StatRecord setRetryCount(String v) { return put("retryCount", v); }

    public StatRecord setError(boolean v) { return put("error", v); }

    @Override
    public String toString() {
        return "StatRecord" + fields;
    }
}
