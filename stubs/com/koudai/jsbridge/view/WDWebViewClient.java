package com.koudai.jsbridge.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the maker's bridged WebViewClient (its library can't be had here): a plain
 * WebViewClient that makes sure the page bridge is in each page once it has loaded.
 */
public class WDWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view instanceof WDWebView) {
            ((WDWebView) view).injectBridge();
        }
    }
}
