package com.qualator.phoenix.matcher;

import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.qualator.phoenix.interceptor.ResourceInterceptor;

/**
 * Answers a WebView's request from the web apps' local files, or returns null to let it go to the
 * network. Scripts must be verified against their signature before they are served.
 */
public abstract class ResourceMatcher implements ResourceInterceptor {

    public abstract WebResourceResponse intercept(WebView webView, String url, WebResourceRequest request);

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url, WebResourceRequest request) {
        return intercept(webView, url, request);
    }

    /** The MIME type of a file by its extension, or null. */
    public String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    public boolean needsVerify(String mimeType) {
        return mimeType != null && mimeType.contains("javascript");
    }
}
