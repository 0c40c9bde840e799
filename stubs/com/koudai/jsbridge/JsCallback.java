package com.koudai.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the maker's page-bridge answer (its library can't be had here): invoke hands
 * {success, msg, data} to the JS function the page passed with its call, on the UI thread. It
 * throws JsCallbackException when the page's WebView is gone.
 */
public class JsCallback {
    private final WeakReference<WebView> view;
    private final String callbackId;

    public JsCallback(WebView view, String callbackId) {
        this.view = new WeakReference<>(view);
        this.callbackId = callbackId;
    }

    public void invoke(boolean success, String msg, JSONObject data) throws JsCallbackException {
        final WebView webView = view.get();
        if (webView == null) {
            throw new JsCallbackException("the page's WebView is gone");
        }
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        final String js;
        try {
            JSONObject result = new JSONObject().put("success", success).put("msg", msg == null ? "" : msg)
                    .put("data", data == null ? new JSONObject() : data);
            js = "window.__wdjsb&&__wdjsb.done(" + JSONObject.quote(callbackId) + "," + result + ")";
        } catch (JSONException e) {
            throw new JsCallbackException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    public static class JsCallbackException extends Exception {
        public JsCallbackException(String message) {
            super(message);
        }
    }
}
