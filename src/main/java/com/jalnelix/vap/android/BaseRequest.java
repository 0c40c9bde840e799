/*
 * Base for request bodies that can carry extra context entries, with the map created on the first
 * put; the context is kept out of the JSON body, and VapClient merges it into the request's
 * separate context section.
 */
package com.jalnelix.vap.android;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest implements Serializable {

    @JSONField(serialize = false)
    private Map<String, Object> context;

    public final void put(String key, Object value) {
        if (context == null) context = new HashMap<>();
        context.put(key, value);
    }

    public final void putAll(HashMap<String, Object> context) {
        if (context != null && context.size() != 0) {
            if (this.context == null) this.context = new HashMap<>();
            this.context.putAll(context);
        }
    }

    @JSONField(serialize = false)
    public final Map<String, Object> getContext() {
        return context;
    }

}
