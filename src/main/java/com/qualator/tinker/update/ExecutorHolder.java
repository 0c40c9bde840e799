/*
 * Runs submitted tasks on a shared fixed pool of five threads. The first submit creates the pool,
 * and every later submit queues onto that same pool.
 */
package com.qualator.tinker.update;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ExecutorHolder {
    private static ExecutorService sExecutor = null;

    public static Future<?> submit(Runnable run) {
        ensureExecutor();
        return sExecutor.submit(run);
    }

    private static synchronized void ensureExecutor() {
        if (sExecutor == null) {
            sExecutor = Executors.newFixedThreadPool(5);
        }
    }

}
