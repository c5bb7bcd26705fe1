/*
 * Singleton that owns the SDK's background threads and a main-thread Handler. Work that must keep
 * its order goes through execute to a single worker thread. Work that may block or overlap goes
 * through executeAsync. Results meant for the UI go back through the main Handler. cancel reaches
 * all three by matching the exact Runnable object that was submitted.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Where the SDK runs its work. execute: one serial background worker, so work runs one piece at
 * a time in the order queued. executeAsync: a separate background thread, off that worker.
 * runOnMainThread, executeCallback and postDelayed: the main thread.
 */
public class TaskExecutor {

    private static volatile TaskExecutor instance;

    private final ThreadPoolExecutor serialExecutor;
    private final ThreadPoolExecutor asyncExecutor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
        // One core thread and one maximum thread with an unbounded queue: tasks are never rejected
        // and run strictly one after another, in the order they were submitted.
        serialExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("RiverSDK-worker"));
        // No core threads and a SynchronousQueue: each task goes straight to an idle thread or a
        // new one, with no limit on the count. Idle threads end after 60 seconds.
        asyncExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new NamedThreadFactory("RiverSDK-async"));
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * Queues the runnable on the one serial background worker.
     */
    public void execute(Runnable runnable) {
        serialExecutor.execute(runnable);
    }

    /**
     * Runs the runnable on its own background thread, in parallel with the serial worker.
     */
    public void executeAsync(Runnable runnable) {
        asyncExecutor.execute(runnable);
    }

    /**
     * Posts a result callback to the main thread.
     */
    public void executeCallback(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Runs the runnable at once when the caller is on the main thread, else posts it there.
     */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs synchronously here, so its effects are visible before runOnMainThread returns;
            // from another thread it runs only later.
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Runs the runnable on the main thread after delayMillis.
     */
    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Drops the runnable wherever it still waits: posted to the main thread or queued on a
     * worker. One already running is not stopped.
     */
    public void cancel(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
        // ThreadPoolExecutor.remove matches the same Runnable instance, so a lambda or wrapper
        // created anew will not match.
        serialExecutor.remove(runnable);
        asyncExecutor.remove(runnable);
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the process alive on their own; thread names look like
            // "RiverSDK-worker-1".
            thread.setDaemon(true);
            return thread;
        }
    }
}
