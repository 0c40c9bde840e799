package com.koudai.lib.push;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the stand-in for the maker's push core library: a channel whose push service is not
 * here. Registering switches its type on; topics are kept in memory.
 */
public abstract class TopicChannel implements PushChannel {
    private final Set<String> topics = new LinkedHashSet<>();

    @Override
    public void register(Context context) {
        PushTypeManager.setPushTypeEnabled(context, getPushType(), true);
        Log.d("push", getPushType() + " registered (stand-in, no service)");
    }

    @Override
    public void subscribe(Context context, List<String> list) {
        topics.addAll(list);
    }

    @Override
    public void unsubscribe(Context context, List<String> list) {
        topics.removeAll(list);
    }

    @Override
    public List<String> getTopics(Context context) {
        return new ArrayList<>(topics);
    }
}
