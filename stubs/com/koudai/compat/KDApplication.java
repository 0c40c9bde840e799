package com.koudai.compat;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the maker's app base class (its library can't be had here): a BaseApplication
 * that also gives the tracked activities as getActivityReferences.
 */
public class KDApplication extends BaseApplication {

    public Iterable<WeakReference<Activity>> getActivityReferences() {
        return getActivities();
    }
}
