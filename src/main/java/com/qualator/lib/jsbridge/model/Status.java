package com.qualator.lib.jsbridge.model;

import android.util.Log;

import org.json.JSONObject;

/**
 * Result status of a bridge call, written to the page as {status_code, status_reason}.
 * 0 means success; OTHER carries whatever status the page sent back.
 */
public enum Status {
    OK(0, "ok"),
    SCHEME_ILLEGAL(1, "scheme illegal"),
    PARAM_MISSING(2, "param missing"),
    UNSUPPORTED_FEATURE(3, "unsupported feature"),
    ACTION_UNKNOWN(4, "action unknown"),
    OTHER(-1, "");

    private int code;
    private String reason;

    Status(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int code() {
        return code;
    }

    public String reason() {
        return reason;
    }

    public Status set(int code, String reason) {
        this.code = code;
        this.reason = reason;
        return this;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status_code", code);
            jsonObject.put("status_reason", reason != null ? reason : "");
        } catch (Exception e) {
            Log.e("JSBridge", "Status toJson() exception", e);
        }
        return jsonObject;
    }
}
