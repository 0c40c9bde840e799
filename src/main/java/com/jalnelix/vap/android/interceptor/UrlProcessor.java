package com.jalnelix.vap.android.interceptor;

/**
 * One step VapClient.request applies while building a call (see Interceptors).
 */
public interface UrlProcessor {
    String process(String url, boolean https);
}
