/*
 * Null-or-empty checks for string arrays and SimpleArrayMap, used when parsing and building URLs.
 */
package com.qualator.wdimage.imagelib.util;

import android.support.v4.util.SimpleArrayMap;

public class CollectionUtils {

    public static boolean isEmpty(String[] strings) {
        return strings == null || strings.length == 0;
    }

    public static boolean isEmpty(SimpleArrayMap map) {
        return map == null || map.size() == 0;
    }

}
