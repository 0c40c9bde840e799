/*
 * Holds a bridge call's action, callback id and status and serialises them to JSON, which also
 * serves as its string form.
 */
package com.qualator.lib.jsbridge.model;

import android.util.Log;

import org.json.JSONObject;

public class BridgeParam {
    public String action;
    public String callbackId;
    public Status status;

    @Override
    public String toString() {
        return toJson().toString();
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", action != null ? action : "");
            // The key is spelled callbackID, and a null action or id is written as an empty
            // string.
            jsonObject.put("callbackID", callbackId != null ? callbackId : "");
            if (status != null) {
                jsonObject.put("status", status.toJson());
            }
        } catch (Exception e) {
            Log.e("JSBridge", "BridgeParam toJson() exception", e);
        }

        return jsonObject;
    }
}
