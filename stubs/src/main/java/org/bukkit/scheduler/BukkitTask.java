// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {

    private final int taskId;
    private final Plugin owner;
    final Runnable runnable;
    /** The tick it runs next, and its period in ticks (0 or less: once). */
    long nextRun;
    final long period;
    private volatile boolean cancelled;

    BukkitTask(int taskId, Plugin owner, Runnable runnable, long nextRun, long period) {
        this.taskId = taskId;
        this.owner = owner;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() {
        return taskId;
    }

    public Plugin getOwner() {
        return owner;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
