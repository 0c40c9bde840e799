/*
 * Parses and classifies kdbridge URLs for BridgeManager. parseRequest() splits the query into
 * key=value pairs, URL-decodes each value and maps module, identifier, param and bridgeParam onto
 * a BridgeMessage. The small predicates test the scheme prefix and the call and pushData names.
 */
package com.qualator.lib.jsbridge.dispatch;

import android.text.TextUtils;
import android.util.Log;

import com.qualator.lib.jsbridge.model.BridgeMessage;
import com.qualator.lib.jsbridge.model.BridgeParam;
import com.qualator.lib.jsbridge.model.Status;

import java.net.URLDecoder;

import org.json.JSONObject;

public class BridgeUtils {


    /**
     * 是否包含Bridge协议
     */
    static boolean isBridgeScheme(String request) {
        return !TextUtils.isEmpty(request) && request.startsWith("kdbridge://");
    }

    /**
     * 是否是Call方法
     */
    static boolean isCallMethod(String request) {
        return "call".equals(request);
    }

    /**
     * 是否为PushData方法
     */
    static boolean isPushDataMethod(String request) {
        return "pushData".equals(request);
    }

    /**
     * 解析请求数据
     */
    static BridgeMessage parseRequest(String request) {
        BridgeMessage bridgeMessage = new BridgeMessage();

        // A non-bridge URL yields a message with only an empty BridgeParam set, which
        // BridgeManager then rejects on its scheme check.
        if (!isBridgeScheme(request)) {
            bridgeMessage.param = new BridgeParam();

        } else {
            int index = request.indexOf("?");
            if (index >= 0) {
                request = request.substring(index + 1);
            }

            // 解析内容
            String[] split = request.split("&");
            for (String eq : split) {
                // Splitting happens before decoding, so a raw '&' or '=' inside a value has to be
                // percent-encoded; otherwise only the text up to the next '=' is kept, and pairs
                // without '=' are skipped. Example: module=share&identifier=abc&param=%7B%7D gives
                // action "share", callbackId "abc" and an empty JSON object as data.
                String[] setting = eq.split("=");
                if (setting.length >= 2) {
                    String key = setting[0];
                    String value = decodeValue(setting[1]);

                    if ("module".equals(key)) {
                        bridgeMessage.action = value;
                    } else if ("identifier".equals(key)) {
                        bridgeMessage.callbackId = value;
                    } else if ("param".equals(key)) {
                        // Malformed param JSON falls back to an empty object, so data is not null
                        // once the key was present.
                        try {
                            bridgeMessage.data = new JSONObject(value);
                        } catch (Exception e) {
                            Log.e("JSBridge", "parseParamData(), param is not json format!");
                            bridgeMessage.data = new JSONObject();
                        }
                    } else if ("bridgeParam".equals(key)) {
                        try {
                            // The BridgeParam is created before parsing, so even invalid JSON
                            // leaves a non-null param with none of its fields set here.
                            bridgeMessage.param = new BridgeParam();
                            JSONObject jsonRes = new JSONObject(value);
                            bridgeMessage.param.action = jsonRes.optString("action");
                            bridgeMessage.param.callbackId = jsonRes.optString("callbackID");

                            JSONObject jsonStatus = jsonRes.optJSONObject("status");
                            if (jsonStatus != null) {
                                // A missing status_code reads as 0, which BridgeManager treats as
                                // success.
                                int statusCode = jsonStatus.optInt("status_code");
                                String statusReason = jsonStatus.optString("status_reason");
                                // The code and reason are stored through Status.OTHER.set() rather
                                // than by choosing a named status.
                                bridgeMessage.param.status = Status.OTHER.set(statusCode, statusReason);
                            }
                        } catch (Exception e) {
                            Log.e("JSBridge", "parseParamData(), bridgeParam is not json format!");
                        }
                    }
                }
            }
        }
        return bridgeMessage;
    }

    /**
     * 进行url decode操作
     * @param value 要进行解码的字符串
     */
    static String decodeValue(String value) {
        try {
            // URLDecoder also turns '+' into a space; on a decoding error the raw value is
            // returned unchanged.
            value = URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            Log.e("JSBridge", "url decode() exception", e);
        }
        return value;
    }
}
