package com.jalnelix.login.b;

import java.util.HashMap;
import java.util.Map;

/** The login screens' theme: the preset in use and resource ids by key ("login_background", ...). */
public class LoginTheme {
    public static boolean isKoudaiTheme;
    public static boolean isBuyerTheme;
    public static boolean isQuanqiugouTheme;

    private static final Map<String, Integer> resources = new HashMap<>();

    public static void put(String key, int value) {
        resources.put(key, value);
    }

    /** @return the id set under key, or 0 */
    public static int get(String key) {
        Integer value = resources.get(key);
        return value == null ? 0 : value;
    }
}
