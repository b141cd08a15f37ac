// Stand-in for Paper's (Folia's) API: runs tasks on the server's main thread, 20 ticks a second.
// As on Folia, a delay under one tick is refused.
package io.papermc.paper.threadedregions.scheduler;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public class GlobalRegionScheduler {
    private final PriorityQueue<ScheduledTask> queue = new PriorityQueue<>(
            Comparator.comparingLong((ScheduledTask task) -> task.dueTick).thenComparingLong(task -> task.order));
    private long currentTick;
    private long scheduled;

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        if (delayTicks < 1) {
            throw new IllegalArgumentException("Delay ticks may not be <= 0");
        }
        ScheduledTask scheduledTask = new ScheduledTask(task, currentTick + delayTicks, scheduled++);
        queue.add(scheduledTask);
        return scheduledTask;
    }

    /** Runs the task on the next tick. */
    public void execute(Plugin plugin, Runnable run) {
        runDelayed(plugin, task -> run.run(), 1);
    }

    /** Advances one tick and runs the tasks that are due, in order. */
    public void tick() {
        currentTick++;
        while (!queue.isEmpty() && queue.peek().dueTick <= currentTick) {
            ScheduledTask task = queue.poll();
            try {
                task.task.accept(task);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
