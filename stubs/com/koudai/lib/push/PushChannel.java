package com.koudai.lib.push;

import android.content.Context;

import java.util.List;

/**
 * Part of the stand-in for the maker's push core library (com.koudai.lib.push): one push channel.
 */
public interface PushChannel {
    void register(Context context);

    void subscribe(Context context, List<String> topics);

    void unsubscribe(Context context, List<String> topics);

    List<String> getTopics(Context context);

    PushConstants.PushType getPushType();
}
