/*
 * Plain mutable holder for one bridge message: action, JSON data, callback id and parameter.
 */
package com.qualator.lib.jsbridge.model;

import org.json.JSONObject;

public class BridgeMessage {
    public String action;
    public JSONObject data;
    public String callbackId;
    public BridgeParam param;
}
