package com.jalnelix.vap.android.interceptor;

import java.util.Map;

/**
 * One step VapClient.request applies while building a call (see Interceptors).
 */
public interface ParamProcessor {
    void process(Map<String, Object> params);
}
