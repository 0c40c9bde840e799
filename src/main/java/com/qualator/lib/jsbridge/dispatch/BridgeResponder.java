/*
 * Sends one reply to the page by loading a javascript: URL that calls KDJSBridge2.onComplete with
 * a JSON object holding the bridge parameters and, when given, the result data. withParams() has
 * to be called before send(), because a reply without a callback id is dropped.
 */
package com.qualator.lib.jsbridge.dispatch;

import android.text.TextUtils;
import android.util.Log;

import com.qualator.lib.jsbridge.callback.UrlLoader;
import com.qualator.lib.jsbridge.model.BridgeParam;

import org.json.JSONObject;

public class BridgeResponder {

    private BridgeParam params;
    private UrlLoader webView;

    BridgeResponder(UrlLoader webView) {
        this.webView = webView;
    }

    BridgeResponder withParams(BridgeParam params) {
        this.params = params;
        return this;
    }

    public void send(JSONObject data) {
        if (params == null || TextUtils.isEmpty(params.callbackId)) {
            Log.w("JSBridge", "callbackID not exists!");
            return;
        }

        // Failures while filling the object are only logged, so the callback still fires with
        // whatever fields were added, for example {} if toJson() threw.
        JSONObject result = new JSONObject();
        try {
            result.put("bridgeParam", params.toJson());
            if (data != null) {
                result.put("param", data);
            }
        } catch (Exception e) {
            Log.e("JSBridge", "result handle exception", e);
        }

        String jsCallback = "javascript:KDJSBridge2.onComplete(" + result.toString() + ");";
        if (webView != null) {
            webView.loadUrl(jsCallback);
        }
    }
}
