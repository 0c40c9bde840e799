package com.qualator.phoenix;

import android.app.Application;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.qualator.phoenix.interceptor.ResourceInterceptor;
import com.qualator.phoenix.matcher.ResourceMatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The resource interceptors the app's WebViews ask, the web apps' matchers first, then in the order
 * registered; the first answer wins.
 */
public class InterceptorRegistry {
    private static InterceptorRegistry instance;
    private final List<ResourceInterceptor> interceptors = new CopyOnWriteArrayList<>();

    public static synchronized InterceptorRegistry getInstance(Application application) {
        if (instance == null) {
            instance = new InterceptorRegistry();
        }
        return instance;
    }

    public void register(ResourceInterceptor interceptor) {
        if (interceptor != null && !interceptors.contains(interceptor)) {
            // the offline web apps answer before the network interceptors
            interceptors.add(interceptor instanceof ResourceMatcher ? 0 : interceptors.size(), interceptor);
        }
    }

    public WebResourceResponse intercept(WebView webView, String url, WebResourceRequest request) {
        for (ResourceInterceptor interceptor : interceptors) {
            WebResourceResponse response = interceptor.shouldInterceptRequest(webView, url, request);
            if (response != null) {
                return response;
            }
        }
        return null;
    }
}
