package com.koudai.compat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.koudai.ApplicationHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's base Application (its library can't be had here). It registers itself
 * in ApplicationHolder, tracks the live activities (weakly, in creation order) and tells
 * AppStateListeners when the app gets its first activity (onCreate), loses its last one
 * (onDestroy), comes to the foreground (first activity started) and goes to the background (last
 * activity stopped).
 */
public class BaseApplication extends Application {

    public interface AppStateListener {
        void onCreate(Activity activity);

        void onDestroy(Activity activity);

        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }

    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    private final List<AppStateListener> listeners = new ArrayList<>();
    private int started;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ApplicationHolder.setApplication(this);
        registerActivityLifecycleCallbacks(new Tracker());
    }

    public void addAppStateListener(AppStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAppStateListener(AppStateListener listener) {
        listeners.remove(listener);
    }

    /** The live activities, oldest first; a copy, so callers may finish them while iterating. */
    public List<WeakReference<Activity>> getActivities() {
        return new ArrayList<>(activities);
    }

    private static final int CREATE = 0, DESTROY = 1, FOREGROUND = 2, BACKGROUND = 3;

    private void dispatch(int state, Activity activity) {
        for (AppStateListener l : new ArrayList<>(listeners)) {
            switch (state) {
                case CREATE: l.onCreate(activity); break;
                case DESTROY: l.onDestroy(activity); break;
                case FOREGROUND: l.onForeground(activity); break;
                default: l.onBackground(activity);
            }
        }
    }

    private class Tracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(new WeakReference<>(activity));
            if (activities.size() == 1) {
                dispatch(CREATE, activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (started++ == 0) {
                dispatch(FOREGROUND, activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (started > 0 && --started == 0) {
                dispatch(BACKGROUND, activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i).get();
                if (a == null || a == activity) {
                    activities.remove(i);
                }
            }
            if (activities.isEmpty() && !activity.isChangingConfigurations()) {
                dispatch(DESTROY, activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
