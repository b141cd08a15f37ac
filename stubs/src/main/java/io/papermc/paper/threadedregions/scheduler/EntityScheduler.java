// Stand-in for Paper's (Folia's) API: the tasks that follow one player. They run on the server's
// main thread with the global ones; a task whose player has left by then runs its retired callback
// instead, if it has one. As on Folia, a delay under one tick is refused, and a player who has
// already left gets no task (null).
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class EntityScheduler {
    private final Server server;
    private final Player player;

    public EntityScheduler(Server server, Player player) {
        this.server = server;
        this.player = player;
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
        if (!server.getOnlinePlayers().contains(player)) {
            return null;
        }
        return server.getGlobalRegionScheduler().runDelayed(plugin, scheduled -> {
            if (server.getOnlinePlayers().contains(player)) {
                task.accept(scheduled);
            } else if (retired != null) {
                retired.run();
            }
        }, delayTicks);
    }
}
