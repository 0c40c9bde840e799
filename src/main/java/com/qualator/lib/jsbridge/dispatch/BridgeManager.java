/*
 * Routes kdbridge URLs coming from JavaScript to native code through one shared instance.
 * dispatch() parses the URL with BridgeUtils and then takes one of two paths. A result pushed back
 * from JavaScript completes and removes a pending ResultCallback. A call is validated and handed
 * to the BridgeHandler, and a rejected call is answered through a BridgeResponder carrying an
 * error status on the echoed bridge parameters.
 */
package com.qualator.lib.jsbridge.dispatch;

import android.text.TextUtils;
import android.util.Log;

import com.qualator.lib.jsbridge.callback.BridgeHandler;
import com.qualator.lib.jsbridge.callback.ResultCallback;
import com.qualator.lib.jsbridge.model.BridgeMessage;
import com.qualator.lib.jsbridge.model.BridgeParam;
import com.qualator.lib.jsbridge.model.Status;

import java.util.HashMap;
import java.util.Map;

public class BridgeManager {

    private static BridgeManager instance = new BridgeManager();

    /**
     * Callbacks awaiting a result from JavaScript, keyed by the callbackID carried in the bridge
     * parameters; each entry is removed when its result arrives.
     */
    private Map<String, ResultCallback> pendingCallbacks;

    private BridgeManager() {
        pendingCallbacks = new HashMap<String, ResultCallback>();
    }

    public static BridgeManager getInstance() {
        return instance;
    }

    public static String getVersion() {
        return "KDJSBridge2/1.0.0";
    }

    /**
     * 分发JS发来的请求或回传结果
     */
    public void dispatch(String url, BridgeHandler bridgeHandler) {
        BridgeMessage bridgeMessage = BridgeUtils.parseRequest(url);

        // The choice rests on the identifier query value: exactly "pushData" marks a result, and
        // anything else, null included, is handled as a request.
        if (BridgeUtils.isPushDataMethod(bridgeMessage.callbackId)) {
            handleResult(bridgeMessage);
        } else {
            handleRequest(url, bridgeMessage, bridgeHandler);
        }
    }

    /**
     * 处理JS调用Native的请求
     */
    private void handleRequest(String url, BridgeMessage message, BridgeHandler bridgeHandler) {

        BridgeResponder responder = new BridgeResponder(bridgeHandler);
        BridgeParam param = message.param;

        // Checks run in a fixed order and the first one that fails decides the status: scheme,
        // missing fields, unregistered handler, then action. For a non-bridge URL, parseRequest
        // has already supplied a fresh BridgeParam, so param is not null here.
        if (!BridgeUtils.isBridgeScheme(url)) {
            param.status = Status.SCHEME_ILLEGAL;
            responder.withParams(param).send(null);

        } else if (TextUtils.isEmpty(message.action) || TextUtils.isEmpty(message.callbackId) || message.data == null || message.param == null) {
            if (param == null) {
                param = new BridgeParam();
            }
            param.status = Status.PARAM_MISSING;
            responder.withParams(param).send(null);

        } else if (bridgeHandler != null && !bridgeHandler.hasHandler(message.action, message.callbackId)) {
            param.status = Status.UNSUPPORTED_FEATURE;
            responder.withParams(param).send(null);

        } else if (!BridgeUtils.isCallMethod(param.action)) {
            param.status = Status.ACTION_UNKNOWN;
            responder.withParams(param).send(null);

        } else {
            // 执行操作
            if (bridgeHandler != null) {
                param.status = Status.OK;
                // OK is attached before dispatch so that the handler's later send() reports
                // success together with its data.
                responder.withParams(param);
                bridgeHandler.dispatch(message.action, message.callbackId, message.data, responder);
            }
        }
    }

    /**
     * 处理JS回传给Native的结果
     */
    private void handleResult(BridgeMessage message) {
        BridgeParam param = message.param;
        if (param == null || TextUtils.isEmpty(param.callbackId)) {
            Log.e("JSBridge", "callbackID is null, can not handle result!");
            return;
        }

        // Because the entry is removed, a result can complete its callback only once; a repeated
        // or unknown id is logged and dropped.
        ResultCallback available = pendingCallbacks.remove(param.callbackId);
        if (available == null) {
            Log.e("JSBridge", "not found available handler, can not handle result!");
            return;
        }

        // A non-zero status code is delivered as an error with its reason; a missing or zero
        // status passes the pushed data on as JSON.
        if (param.status != null && param.status.code() != 0) {
            available.respond(param.status.code(), param.status.reason());
        } else {
            available.respondWithJson(message.data);
        }
    }
}
