package com.jalnelix.android.lib.ut.util;

import com.alibaba.fastjson.JSON;

/**
 * The analytics library's JSON helper, over fastjson.
 */
public class JsonUtils {
    public static <T> T fromJson(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
