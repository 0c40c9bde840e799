/*
 * Holds one static callback and registers each push channel with the application context; channels
 * then call onMessage or onData, which forward to that callback.
 */
package com.jalnelix.android.lib.push;

import android.content.Context;
import android.util.Log;

import com.koudai.lib.push.PushChannel;
import com.koudai.lib.push.PushConstants;

import java.util.List;

/**
 * 推送入口：注册各通道，通道收到的消息经 onMessage / onData 交给注册的回调
 */
public class PushClient {
    static final String TAG = "WDPush";
    /**
     * A later register replaces the callback; until the first register, onMessage and onData drop
     * whatever arrives.
     */
    private static PushCallback callback;

    public static void register(Context context, PushCallback pushCallback, List<PushChannel> channels) {
        callback = pushCallback;
        for (PushChannel channel : channels) {
            // Each channel is tried on its own, so one that throws is logged and the remaining
            // channels still register.
            try {
                channel.register(context.getApplicationContext());
            } catch (Exception e) {
                Log.e(TAG, "register " + channel.getPushType() + " failed", e);
            }
        }
    }

    public static void onMessage(PushConstants.PushType type, String data, boolean clicked) {
        if (callback != null) {
            callback.onReceiveMessage(type, data, clicked);
        }
    }

    public static void onData(PushConstants.PushType type, String data) {
        if (callback != null) {
            callback.onReceiveData(type, data);
        }
    }
}
