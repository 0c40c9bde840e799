package com.jalnelix.optimize.launch.route;

import android.os.SystemClock;

/**
 * Marks the start of a launch, as early as the process allows (the Application's constructor),
 * so that LaunchManager can tell how long each phase took since then.
 */
public class WDLaunchRoute {
    private static long startTime;

    public static void init() {
        if (startTime == 0) {
            startTime = SystemClock.uptimeMillis();
        }
    }

    /** Milliseconds since init, or 0 when init has not run. */
    public static long elapsed() {
        return startTime == 0 ? 0 : SystemClock.uptimeMillis() - startTime;
    }
}
