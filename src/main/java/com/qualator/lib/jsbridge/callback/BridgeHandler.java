/*
 * Contract for routing a bridge action, its parameter and callback JSON to a responder, plus URL
 * loading.
 */
package com.qualator.lib.jsbridge.callback;

import com.qualator.lib.jsbridge.dispatch.BridgeResponder;

import org.json.JSONObject;

public interface BridgeHandler extends UrlLoader {

    void dispatch(String action, String param, JSONObject callback, BridgeResponder responder);

    boolean hasHandler(String action, String pkg);
}
