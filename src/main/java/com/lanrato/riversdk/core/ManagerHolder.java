/*
 * Lazily created, process-wide holder that owns one ModuleRegistry and one TaskQueue. Both are
 * created with the instance and never replaced, so every caller of getInstance shares the same
 * registry and the same queue.
 */
package com.lanrato.riversdk.core;

import com.lanrato.riversdk.core.registry.ModuleRegistry;
import com.lanrato.riversdk.core.task.TaskQueue;

public class ManagerHolder {
    private static volatile ManagerHolder instance;
    private final ModuleRegistry registry;
    private final TaskQueue taskQueue = new TaskQueue();

    private ManagerHolder() {
        this.registry = new ModuleRegistry();
    }

    public static ManagerHolder getInstance() {
        if (instance == null) {
            synchronized (ManagerHolder.class) {
                if (instance == null) {
                    instance = new ManagerHolder();
                }
            }
        }

        return instance;
    }

    public ModuleRegistry getRegistry() {
        return registry;
    }

    public TaskQueue getTaskQueue() {
        return taskQueue;
    }
}
