package com.koudai.lib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnelix.android.lib.push.PushClient;

/**
 * Part of the stand-in for the maker's push core library: where a channel's service delivers to
 * the app. A broadcast to the channel's receiver with extra "content" (the payload) and
 * "clicked" (the user tapped the channel's own notification) or "data" (a silent payload) is
 * handed to PushClient as the real service's callback would be.
 */
public abstract class MessageReceiver extends BroadcastReceiver {
    protected abstract PushConstants.PushType getPushType();

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("data");
        if (data != null) {
            PushClient.onData(getPushType(), data);
        } else {
            PushClient.onMessage(getPushType(), intent.getStringExtra("content"), intent.getBooleanExtra("clicked", false));
        }
    }
}
