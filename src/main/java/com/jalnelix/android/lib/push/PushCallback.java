/*
 * Receives what PushClient dispatches: onReceiveMessage for messages, together with whether the
 * user already clicked the channel's own notification, and onReceiveData for pass-through data.
 * This base version only logs both under PushClient.TAG.
 */
package com.jalnelix.android.lib.push;

import android.util.Log;

import com.koudai.lib.push.PushConstants;

/**
 * 推送消息回调，由 PushClient 在通道收到消息时调用
 */
public class PushCallback {

    /**
     * @param isStartActivity 用户已点击通道自己展示的通知，应直接打开消息
     */
    public void onReceiveMessage(PushConstants.PushType type, String data, boolean isStartActivity) {
        Log.d(PushClient.TAG, "message from " + type + (isStartActivity ? " (clicked): " : ": ") + data);
    }

    /**
     * 透传数据，不展示
     */
    public void onReceiveData(PushConstants.PushType type, String data) {
        Log.d(PushClient.TAG, "data from " + type + ": " + data);
    }
}
