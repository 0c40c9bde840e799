package com.jalnelix.vap.android.interceptor;

import java.util.Map;

/**
 * One step VapClient.request applies while building a call (see Interceptors).
 */
public interface HeaderProcessor {
    void process(Map<String, String> headers);
}
