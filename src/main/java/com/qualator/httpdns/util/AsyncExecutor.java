/*
 * Runs background tasks on one lazily built thread pool, shared process-wide by every caller of
 * execute. The pool has five core threads and a maximum of ten, keeps idle extra threads for sixty
 * seconds, and queues tasks in an unbounded LinkedBlockingQueue.
 */
package com.qualator.httpdns.util;

import android.os.Handler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncExecutor {


    private static ExecutorService threadPool = null;


    private static HandlerExecutor handlerExecutor = null;

    public static void execute(Runnable runnable) {
        initThreadPool();
        threadPool.execute(runnable);
    }

    /**
     * Synchronized so that concurrent first calls create only one pool; later calls find it
     * non-null and do nothing.
     */
    private static synchronized void initThreadPool() {
        if (threadPool == null) {
            int coreSize = 5;
            int maxSize = 10;
            long aliveTime = 60L;
            BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
            ThreadFactory factory = Executors.defaultThreadFactory();
            threadPool = new ThreadPoolExecutor(coreSize, maxSize, aliveTime, TimeUnit.SECONDS, queue, factory);
        }
    }

    /**
     * Executor that posts each task to an Android Handler, so the task runs on that Handler's
     * thread.
     */
    static class HandlerExecutor implements Executor {

        private Handler handler;

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }

}
