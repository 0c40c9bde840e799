package com.koudai.jsbridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.koudai.jsbridge.view.WDWebView;

/**
 * Stand-in for the maker's bridge-injecting chrome client (its library can't be had here). As a
 * page loads (from 25% on) it puts the registered plugins into the page (WDWebView.injectBridge),
 * and it serves the page's file inputs: the chooser is started from the activity for a result,
 * which WDWebView.handleActivityResult hands back to the page.
 */
public class InjectedChromeClient extends WebChromeClient {
    public static final int FILE_CHOOSER_REQUEST = 0x4b51;
    private final Context context;
    private ValueCallback<Uri[]> pendingFiles;

    public InjectedChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress >= 25 && view instanceof WDWebView) {
            ((WDWebView) view).injectBridge();
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (!(context instanceof Activity)) {
            return false;
        }
        try {
            ((Activity) context).startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        if (pendingFiles != null) {
            pendingFiles.onReceiveValue(null);
        }
        pendingFiles = callback;
        return true;
    }

    /** @return true when the result was the file chooser's and went to the page */
    public boolean onFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST || pendingFiles == null) {
            return false;
        }
        pendingFiles.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        pendingFiles = null;
        return true;
    }
}
