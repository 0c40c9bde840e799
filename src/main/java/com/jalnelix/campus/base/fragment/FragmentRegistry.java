/*
 * Maps string tags to Fragment classes in one static map shared by the whole process. getInstance
 * stores the given Application in a static field and returns the single instance from the holder
 * class, which is created on first use. register and both lookups work on the same map.
 */
package com.jalnelix.campus.base.fragment;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment注册
 */
public class FragmentRegistry {

    private static Context appContext;
    private static Map<String, Class<? extends Fragment>> fragments = new HashMap<>();

    public static FragmentRegistry getInstance(Application application) {
        appContext = application;
        return Holder.INSTANCE;
    }

    public void register(String tag, Class<? extends Fragment> fragmentClass) {
        // Registering a tag that already exists replaces its class.
        fragments.put(tag, fragmentClass);
    }

    public Class<? extends Fragment> get(String tag) {
        // Returns null for a tag that was never registered.
        return fragments.get(tag);
    }

    public Class<? extends Fragment> getFragmentClass(String tag) {
        return get(tag);
    }

    private static class Holder {
        private static final FragmentRegistry INSTANCE = new FragmentRegistry();
    }
}
