package com.qualator.network.vap.task;

import android.content.Context;

import com.qualator.network.vap.core.configuration.dns.HttpDns;
import com.qualator.network.vap.util.Triple;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs TaskRunners on one worker thread per name, in the order submitted. A runner gets status 1
 * when the HTTP DNS of its params is enabled, else 0.
 */
public class TaskManager {
    private static TaskManager instance;
    private final Map<String, ExecutorService> queues = new HashMap<>();

    private TaskManager() {
    }

    public static synchronized TaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    private synchronized ExecutorService queue(String name) {
        ExecutorService queue = queues.get(name);
        if (queue == null) {
            queue = Executors.newSingleThreadExecutor();
            queues.put(name, queue);
        }
        return queue;
    }

    public <P> Future<?> submit(final String name, final TaskRunner<P> runner, final P params) {
        return queue(name).submit(new Runnable() {
            @Override
            public void run() {
                runner.execute(name, statusOf(params), params);
            }
        });
    }

    public <P> void submitBlocking(String name, TaskRunner<P> runner, P params) {
        try {
            submit(name, runner, params).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits until every task submitted under the name so far has run.
     */
    public void await(String name) {
        try {
            queue(name).submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int statusOf(Object params) {
        if (params instanceof Triple) {
            Object httpDns = ((Triple<?, ?, ?>) params).second();
            if (httpDns instanceof HttpDns
                    && ((HttpDns) httpDns).isEnabled()) {
                return 1;
            }
        }
        return 0;
    }
}
