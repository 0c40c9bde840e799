/*
 * Resolves a field by class name and field name through reflection, makes it accessible and caches
 * it under "className fieldName", so repeat lookups skip the reflective search.
 */
package com.jalnelix.ui.util.reflect;

import java.lang.reflect.Field;
import java.util.HashMap;

public class FieldCache {

    private static HashMap<String, Field> cache = new HashMap<String, Field>();

    public static Field getField(String className, String fieldName) throws ClassNotFoundException, NoSuchFieldException {
        String key = className + " " + fieldName;
        Field result = cache.get(key);
        if (result == null) {
            Class<?> clazz = Class.forName(className);
            // Only fields declared on that class itself are found, not inherited ones.
            result = clazz.getDeclaredField(fieldName);
            if (result != null) {
                result.setAccessible(true);
                cache.put(key, result);
            }
        }
        return result;
    }
}
