/*
 * Describes one queued init step together with the work it runs. The name, level and blocking flag
 * are fixed when the task is built. Only the thread priority can change afterwards, through its
 * setter. Subclasses supply the work by overriding execute().
 */
package com.lanrato.riversdk.core;

import android.os.Process;

/**
 * One step of a {@link com.lanrato.riversdk.core.task.TaskQueue}: a name, the thread priority
 * it runs at (android.os.Process values, background unless set), and the work in execute().
 * The level and blocking flag tell where a task stands in the init order (3 = config and hosts,
 * 4 = the init callback; blocking = later tasks need it done); the queue already runs tasks one
 * after another in the order added.
 */
public abstract class Task {

    private final String name;
    /**
     * Carries no ordering on its own; the doc comment above gives 3 and 4 as the values init steps
     * use.
     */
    private final int level;
    private final boolean blocking;
    private int threadPriority = Process.THREAD_PRIORITY_BACKGROUND;

    public Task(String name) {
        // A plain named task gets level 0 and never blocks later tasks.
        this(name, 0, false);
    }

    public Task(String name, int level, boolean blocking) {
        this.name = name;
        this.level = level;
        this.blocking = blocking;
    }

    public abstract void execute();

    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    public int getThreadPriority() {
        return threadPriority;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public boolean isBlocking() {
        return blocking;
    }
}
