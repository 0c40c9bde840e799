/*
 * Forwards click events, page properties and custom events to WDUT, printing and swallowing any
 * Exception so that a tracking failure does not reach the caller.
 */
package com.jalnelix.campus.base.util;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.event.UtEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * UT统计集成类
 *
 */
public class UtTracker {
    /**
     * 上传点击事件
     */
    public static void trackClick(String name) {
        try {
            WDUT.commitClickEvent(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the array as alternating keys and values: ("page", "home", "tab", "2") gives
     * {page=home, tab=2}. A null, empty or odd-length array gives null, and a repeated key keeps
     * its last value.
     */
    private static Map<String, String> toPropertyMap(String[] properties) {
        Map<String, String> propertyMap = null;
        if (properties != null && properties.length != 0 && properties.length % 2 == 0) {
            propertyMap = new HashMap<>();
            for (int i = 0; i < properties.length; i+=2) {
                try {
                    propertyMap.put(properties[i], properties[i+1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return propertyMap;
    }

    /**
     * 为当前页打点更新属性
     *
     * @param properties  需要更新的属性
     */
    public static void updatePageProperties(String... properties) {
        try {
            // The map is null here when the arguments did not form whole key-value pairs.
            WDUT.updatePageProperties(toPropertyMap(properties));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 附带更多属性 上传UT事件
     * @param event 事件
     */
    public static void trackEvent(UtEvent event) {
        try {
            WDUT.commitEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
