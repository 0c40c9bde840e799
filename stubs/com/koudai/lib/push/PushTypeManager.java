package com.koudai.lib.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the maker's push core library: which channel types are switched on,
 * kept in preferences "push_types".
 */
public class PushTypeManager {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push_types", Context.MODE_PRIVATE);
    }

    public static void setPushTypeEnabled(Context context, PushConstants.PushType type, boolean enabled) {
        prefs(context).edit().putBoolean(type.name(), enabled).apply();
    }

    public static List<PushConstants.PushType> getPushTypes(Context context) {
        List<PushConstants.PushType> types = new ArrayList<>();
        for (PushConstants.PushType type : PushConstants.PushType.values()) {
            if (prefs(context).getBoolean(type.name(), false)) {
                types.add(type);
            }
        }
        return types;
    }
}
