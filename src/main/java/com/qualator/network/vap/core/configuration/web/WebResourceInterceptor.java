/*
 * Hands each WebView resource request to VapManager.interceptRequest, passing the URL and request
 * unchanged and returning its response as is. VapManager therefore decides whether a resource is
 * served natively or left to the WebView.
 */
package com.qualator.network.vap.core.configuration.web;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.qualator.network.vap.core.VapManager;
import com.qualator.phoenix.interceptor.ResourceInterceptor;

/**
 * 负责将WebView的资源请求交给native处理
 */
public class WebResourceInterceptor implements ResourceInterceptor {
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url, WebResourceRequest webResourceRequest) {
        return VapManager.getInstance().interceptRequest(url, webResourceRequest);
    }
}
