package com.jalnelix.optimize.launch;

import android.app.Activity;

/**
 * Base of the launch activity. Work posted from it is wrapped in a LaunchRunnable, which is
 * dropped once the activity is finishing, so a delayed step never runs on a closed screen.
 */
public class WDLaunchActivity extends Activity {

    public abstract class LaunchRunnable implements Runnable {

        @Override
        public final void run() {
            if (!isFinishing()) {
                execute();
            }
        }

        public abstract void execute();
    }
}
