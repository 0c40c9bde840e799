/*
 * Commits push_shown and push_opened events to WDUT, with the channel type as category and, when
 * the payload is JSON, its pushId and wt as extras.
 */
package com.jalnelix.android.lib.push;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.event.UtEvent;
import com.koudai.lib.push.PushConstants;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送展示、打开统计，经 WDUT 上报消息的 pushId 和 wt
 */
public class PushReporter {

    public static void reportShown(PushConstants.PushType type, String data) {
        report("push_shown", type, data);
    }

    public static void reportOpened(PushConstants.PushType type, String data) {
        report("push_opened", type, data);
    }

    private static void report(String name, PushConstants.PushType type, String data) {
        Map<String, String> ext = new HashMap<>();
        JSONObject json = null;
        // A payload that is not a JSON object leaves json null, and the event goes out with empty
        // extras.
        try {
            json = new JSONObject(data);
        } catch (Exception ignored) {
        }
        if (json != null) {
            // optString gives an empty string for a missing key, so once the payload parses both
            // extras are always present.
            ext.put("pushId", json.optString("pushId"));
            ext.put("wt", json.optString("wt"));
        }
        WDUT.commitEvent(new UtEvent().setName(name).setCategoryValue(type.name()).setExt(ext));
    }
}
