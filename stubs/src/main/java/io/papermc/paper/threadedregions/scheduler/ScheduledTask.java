// Stand-in for Paper's (Folia's) API: a task waiting on the GlobalRegionScheduler (an EntityScheduler
// task waits there too).
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

public class ScheduledTask {
    final Consumer<ScheduledTask> task;
    final long dueTick;
    final long order;

    ScheduledTask(Consumer<ScheduledTask> task, long dueTick, long order) {
        this.task = task;
        this.dueTick = dueTick;
        this.order = order;
    }
}
