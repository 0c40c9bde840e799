/*
 * Schedules a LaunchListener's four phases. init runs on the caller's thread inside start, and
 * initAsync goes to a single worker thread. A lifecycle callback waits for the first resumed
 * activity that is not the launch activity, then posts initDelayed to the main looper and queues
 * initDelayedAsync on the same worker. Each phase passes through run, which times it against
 * WDLaunchRoute.
 */
package com.jalnelix.optimize.launch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalnelix.optimize.launch.listener.LaunchListener;
import com.jalnelix.optimize.launch.route.WDLaunchRoute;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a LaunchListener's phases around the launch activity: init and initAsync at once, the
 * delayed pair when the first activity other than the launch activity comes to the front.
 */
public class LaunchManager {
    private static final String TAG = "LaunchManager";
    private static final LaunchManager instance = new LaunchManager();

    /**
     * One thread, so queued phases run in order: initDelayedAsync never starts before initAsync
     * has finished.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Application application;
    private boolean debug;

    public static LaunchManager getInstance() {
        return instance;
    }

    /**
     * start needs this. With a null application, its registerActivityLifecycleCallbacks call
     * throws NullPointerException.
     */
    public LaunchManager with(Application application) {
        this.application = application;
        return this;
    }

    public LaunchManager setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void start(final LaunchListener listener, final Class<? extends Activity> launchActivity) {
        final Application app = application;
        // init runs synchronously, so an exception from it leaves start before the worker task and
        // the lifecycle callback are set up.
        run("init", new Runnable() {
            @Override
            public void run() {
                listener.init(app);
            }
        });
        worker.execute(new Runnable() {
            @Override
            public void run() {
                LaunchManager.this.run("initAsync", new Runnable() {
                    @Override
                    public void run() {
                        listener.initAsync(app);
                    }
                });
            }
        });
        app.registerActivityLifecycleCallbacks(new ActivityCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Resumes of the launch activity, or of any subclass of it, are ignored, since
                // isInstance also matches subclasses.
                if (launchActivity.isInstance(activity)) {
                    return;
                }
                // Unregistered at the first other resume, so the delayed phases run only once per
                // start call.
                app.unregisterActivityLifecycleCallbacks(this);
                // Posted rather than run inline, so initDelayed runs after this resume callback
                // returns instead of inside the activity's lifecycle dispatch.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LaunchManager.this.run("initDelayed", new Runnable() {
                            @Override
                            public void run() {
                                listener.initDelayed(app);
                            }
                        });
                    }
                });
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        LaunchManager.this.run("initDelayedAsync", new Runnable() {
                            @Override
                            public void run() {
                                listener.initDelayedAsync(app);
                            }
                        });
                    }
                });
            }
        });
    }

    private void run(String phase, Runnable work) {
        long begin = WDLaunchRoute.elapsed();
        work.run();
        // The debug flag is read after each phase. When WDLaunchRoute.init was never called, both
        // times are 0, e.g. "init took 0 ms, 0 ms after launch".
        if (debug) {
            Log.d(TAG, phase + " took " + (WDLaunchRoute.elapsed() - begin) + " ms, " + WDLaunchRoute.elapsed() + " ms after launch");
        }
    }

    /**
     * Gives empty defaults for every lifecycle callback except onActivityResumed, which each
     * subclass must implement.
     */
    private abstract static class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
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
    }
}
