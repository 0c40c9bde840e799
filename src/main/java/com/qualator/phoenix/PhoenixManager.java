package com.qualator.phoenix;

import android.app.Application;

import com.qualator.phoenix.matcher.DefaultResourceMatcher;
import com.qualator.phoenix.update.WebAppUpdateManager;

/**
 * Starts the offline web apps: their root folder, their update from the config centre, and the
 * matcher that answers the WebViews' requests from them.
 */
public class PhoenixManager {
    private static PhoenixManager instance;
    private final Application application;
    private boolean started;

    private PhoenixManager(Application application) {
        this.application = application;
    }

    public static synchronized PhoenixManager getInstance(Application application) {
        if (instance == null) {
            instance = new PhoenixManager(application);
        }
        return instance;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        PhoenixConfig.getInstance(application);
        WebAppUpdateManager.initConfig();
        InterceptorRegistry.getInstance(application).register(new DefaultResourceMatcher());
    }
}
