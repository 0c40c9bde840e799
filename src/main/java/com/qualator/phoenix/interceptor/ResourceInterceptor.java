package com.qualator.phoenix.interceptor;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Serves a WebView resource natively, or returns null to let the WebView load it.
 */
public interface ResourceInterceptor {
    WebResourceResponse shouldInterceptRequest(WebView webView, String url, WebResourceRequest request);
}
