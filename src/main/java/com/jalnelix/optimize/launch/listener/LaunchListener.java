package com.jalnelix.optimize.launch.listener;

import android.app.Application;

/**
 * The app's start work, in four phases that LaunchManager runs: init on the main thread while the
 * Application is created, initAsync on a worker right after it, initDelayed on the main thread
 * once the launch activity has handed over to the next screen, initDelayedAsync on a worker then.
 */
public interface LaunchListener {

    void init(Application application);

    void initAsync(Application application);

    void initDelayed(Application application);

    void initDelayedAsync(Application application);
}
