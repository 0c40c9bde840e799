package com.qualator.configcenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Config values kept as strings in a SharedPreferences file per store name; read back as a
 * String or parsed from JSON into the asked class.
 */
public class ConfigStore {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public <T> T get(Context context, String store, String key, Class<T> cls) {
        String value = prefs(context, store).getString(key, null);
        if (value == null) {
            return null;
        }
        if (cls == String.class || cls == Object.class) {
            return cls.cast(value);
        }
        try {
            return JSON.parseObject(value, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public <T> Future<T> getAsync(final Context context, final String store, final String key, final Class<T> cls,
                                  final ConfigCallback<T> callback) {
        return executor.submit(new Callable<T>() {
            @Override
            public T call() {
                T value = get(context, store, key, cls);
                if (callback != null) {
                    callback.onResult(value);
                }
                return value;
            }
        });
    }

    public void put(Context context, String store, String key, String value) {
        prefs(context, store).edit().putString(key, value).apply();
    }

    private SharedPreferences prefs(Context context, String store) {
        return context.getSharedPreferences(store, Context.MODE_PRIVATE);
    }
}
