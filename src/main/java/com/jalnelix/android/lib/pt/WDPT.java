/*
 * Measures start time and page views on top of WDUT. attachBaseContext must run first to record
 * the start instant. init then hands the configuration to WDUT and registers activity callbacks.
 * The first resumed activity commits the launch event, and each resume and pause of a
 * TrackablePage activity opens and closes its page in WDUT.
 */
package com.jalnelix.android.lib.pt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.jalnelix.android.lib.ut.StatConfiguration;
import com.jalnelix.android.lib.ut.TrackablePage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.event.UtEvent;

/**
 * Page and start-time tracking on top of WDUT: attachBaseContext marks the process start; init
 * hands the configuration to WDUT and, from then on, records the time until the first activity
 * is shown (event "launch") and a page view for each TrackablePage activity while it is resumed.
 */
public class WDPT {
    static final int LAUNCH_EVENT_ID = 3101;
    private static long startTime;
    private static boolean launchRecorded;

    public static void attachBaseContext(Context base) {
        // elapsedRealtime counts from boot and ignores wall-clock changes, so the measured
        // interval stays valid if the user changes the time.
        startTime = SystemClock.elapsedRealtime();
        launchRecorded = false;
    }

    public static void init(StatConfiguration configuration) {
        WDUT.init(configuration);
        configuration.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // startTime stays 0 unless attachBaseContext ran, and then no launch event is
                // sent; launchRecorded keeps the event to one per process. Example: start at 1000
                // ms and first resume at 2500 ms give the value "1500".
                if (!launchRecorded && startTime > 0) {
                    launchRecorded = true;
                    WDUT.commitEvent(new UtEvent().setEventId(LAUNCH_EVENT_ID).setName("launch")
                            .setValue(String.valueOf(SystemClock.elapsedRealtime() - startTime)));
                }
                if (activity instanceof TrackablePage) {
                    WDUT.pageAppear(activity.getClass().getSimpleName());
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // WDUT.pageDisappear only commits when the name equals its current page, so
                // pausing an activity that is no longer the current page sends nothing.
                if (activity instanceof TrackablePage) {
                    WDUT.pageDisappear(activity.getClass().getSimpleName());
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
