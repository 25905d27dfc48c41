// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.scheduler;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;

/** Sync tasks run on the server's ticks; async tasks run on their own threads. */
public class BukkitScheduler {

    private final Queue<BukkitTask> tasks = new ConcurrentLinkedQueue<>();
    private final Queue<Future<?>> asyncTasks = new ConcurrentLinkedQueue<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Server async task");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger nextId = new AtomicInteger(1);
    private volatile long currentTick;

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period);
    }

    /** Runs the task on the next tick, whichever thread asks. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        asyncTasks.add(executor.submit(task));
        return new BukkitTask(nextId.getAndIncrement(), plugin, task, currentTick, 0);
    }

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0).getTaskId();
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period).getTaskId();
    }

    public void cancelTask(int taskId) {
        tasks.stream().filter(task -> task.getTaskId() == taskId).forEach(BukkitTask::cancel);
    }

    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(task -> task.getOwner() == plugin).forEach(BukkitTask::cancel);
    }

    /** Runs every sync task that is due on this tick, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            if (task.isCancelled()) {
                tasks.remove(task);
                continue;
            }
            if (task.nextRun > currentTick) {
                continue;
            }
            if (task.period > 0) {
                task.nextRun += task.period;
            } else {
                tasks.remove(task);
            }
            try {
                task.runnable.run();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }

    /** Waits until every async task started so far has finished. */
    public void awaitAsyncTasks() throws InterruptedException {
        for (Future<?> task = asyncTasks.poll(); task != null; task = asyncTasks.poll()) {
            try {
                task.get();
            } catch (ExecutionException ex) {
                ex.getCause().printStackTrace();
            }
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(nextId.getAndIncrement(), plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }
}
