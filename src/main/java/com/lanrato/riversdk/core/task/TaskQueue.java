/*
 * addTask only queues; start launches a single daemon worker, which polls the queue under the lock
 * until it finds it empty and then clears running.
 */
package com.lanrato.riversdk.core.task;

import android.os.Process;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.Task;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Runs its tasks one after another, in the order added, on one background thread, each at its
 * own thread priority. A task that throws is logged and the queue goes on. start() may be called
 * again at any time: tasks added after the queue drained wait for the next start().
 */
public class TaskQueue {

    private static final String TAG = "TaskQueue";

    private final Queue<Task> tasks = new ArrayDeque<>();
    /**
     * Read and written only under this object's lock, so start never launches a second worker
     * while one runs.
     */
    private boolean running;

    public synchronized void addTask(Task task) {
        tasks.add(task);
    }

    /**
     * Starts the worker thread unless it is already running; a running worker also takes the
     * tasks added meanwhile.
     */
    public synchronized void start() {
        if (running || tasks.isEmpty()) {
            return;
        }
        running = true;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runAll();
            }
        }, "RiverSDK-TaskQueue");
        // A daemon thread does not keep the process alive when the other threads end.
        worker.setDaemon(true);
        worker.start();
    }

    private void runAll() {
        while (true) {
            Task task;
            synchronized (this) {
                task = tasks.poll();
                // running is cleared in the same locked step that finds the queue empty. A racing
                // start() either sees running, and this worker takes its task, or sees false and
                // launches a new worker.
                if (task == null) {
                    running = false;
                    return;
                }
            }
            LogHelper.d(TAG, "run task " + task.getName() + " level:" + task.getLevel()
                    + " blocking:" + task.isBlocking() + " priority:" + task.getThreadPriority());
            try {
                // The priority stays on the thread after the task, until the next task sets its
                // own.
                Process.setThreadPriority(task.getThreadPriority());
                task.execute();
            } catch (Throwable t) {
                LogHelper.e(TAG, "task " + task.getName() + " failed: " + t);
            }
        }
    }
}
