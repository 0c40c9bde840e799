package com.koudai.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the maker's key-value store (its library can't be had here): a named, private
 * SharedPreferences file; writes are applied at once.
 */
public class PreferenceStore {

    public static Preference getPreference(Context context, String name) {
        return new Preference(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public static class Preference {
        private final SharedPreferences prefs;

        Preference(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String getString(String key) {
            return prefs.getString(key, null);
        }

        public long getLong(String key) {
            return prefs.getLong(key, 0L);
        }

        public boolean getBoolean(String key, boolean defValue) {
            return prefs.getBoolean(key, defValue);
        }

        public void putString(String key, String value) {
            prefs.edit().putString(key, value).apply();
        }

        public void putLong(String key, long value) {
            prefs.edit().putLong(key, value).apply();
        }

        public void putBoolean(String key, boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }
}
