/*
 * Runs tasks either on the main thread through a Handler made on first use, or on a shared cached
 * thread pool; neither call waits for the task.
 */
package com.qualator.network.vap.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * post runs on the UI thread; execute runs on a shared worker pool.
 */
public class TaskExecutor {
    /**
     * A cached pool starts a thread when none is idle and reuses idle ones, so many long tasks at
     * once mean many threads.
     */
    private static final ExecutorService workers = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    public static void post(Runnable runnable) {
        synchronized (TaskExecutor.class) {
            // Creating the handler under the class lock means concurrent first calls end up
            // sharing one handler.
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    public static void execute(Runnable runnable) {
        workers.execute(runnable);
    }
}
