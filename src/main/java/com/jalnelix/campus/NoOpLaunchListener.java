/*
 * A LaunchListener whose four phases all do nothing, passed to the launch manager while launch
 * work must wait; instances come only from create.
 */
package com.jalnelix.campus;

import android.app.Application;

import com.jalnelix.optimize.launch.listener.LaunchListener;

public class NoOpLaunchListener implements LaunchListener {

    private NoOpLaunchListener() {

    }

    public static NoOpLaunchListener create() {
        return new NoOpLaunchListener();
    }

    @Override
    public void init(Application application) {

    }

    @Override
    public void initAsync(Application application) {

    }

    @Override
    public void initDelayed(Application application) {

    }

    @Override
    public void initDelayedAsync(Application application) {

    }
}
