package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Xiaomi's push SDK client. There is no Xiaomi push service on this machine:
 * registering and topics are kept in memory and logged; messages arrive through the app's
 * XiaomiPushReceiver.
 */
public class MiPushClient {
    private static final Set<String> topics = new LinkedHashSet<>();

    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush " + context.getPackageName() + " appId=" + appId);
    }

    public static void subscribe(Context context, String topic, String category) {
        topics.add(topic);
        Logger.log("subscribe " + topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
        Logger.log("unsubscribe " + topic);
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<>(topics);
    }

    /** No MIUI push service here. */
    public static boolean shouldUseMIUIPush(Context context) {
        return false;
    }
}
