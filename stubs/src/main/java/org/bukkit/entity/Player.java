// Stand-in for Paper's API: an online player of the stand-in server. It holds the permission nodes
// given at join; any other node is decided by the registered Permission's default (an unregistered
// node is OP-only).
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;

public class Player extends CommandSender {
    private final UUID uniqueId;
    private final boolean op;
    private final Set<String> permissions;
    private final Location location;
    private final EntityScheduler scheduler;

    public Player(Server server, String name, boolean op, Set<String> permissions, World world) {
        super(server, name);
        // The offline-mode UUID, made from the name
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
        this.permissions = permissions;
        this.location = new Location(world, 0.5, 64, 0.5);
        this.scheduler = new EntityScheduler(server, this);
    }

    public EntityScheduler getScheduler() {
        return scheduler;
    }

    public String getDisplayName() {
        return getName();
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    /**
     * Health, food level, level and experience are fixed in this stub at 20, 20, 0 and 0, where
     * Paper reports the player's current values.
     */
    public double getHealth() {
        return 20;
    }

    public int getFoodLevel() {
        return 20;
    }

    public int getLevel() {
        return 0;
    }

    public float getExp() {
        return 0;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Held nodes are matched with exact case here, while Bukkit lowercases the node before
        // looking it up.
        if (permissions.contains(permission)) {
            return true;
        }
        Permission registered = server.getPluginManager().getPermission(permission);
        if (registered == null) {
            return op;
        }
        return switch (registered.getDefault()) {
            case TRUE -> true;
            case FALSE -> false;
            case OP -> op;
            case NOT_OP -> !op;
        };
    }

    /**
     * The location argument is ignored in this stub, where Paper plays the sound at that location.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        hear(sound.name(), volume, pitch);
    }

    /** The sound, by name, that this player hears (also what the playsound command plays). */
    public void hear(String sound, float volume, float pitch) {
        receive("sound", sound + " " + volume + " " + pitch);
    }

    @Override
    public void showTitle(Title title) {
        receive("title", plain(title.title()));
        receive("subtitle", plain(title.subtitle()));
    }

    @Override
    public void sendActionBar(Component message) {
        receive("actionbar", plain(message));
    }

    @Override
    public void showBossBar(BossBar bar) {
        receive("bossbar shown", plain(bar.name()) + " (" + bar.color() + ", " + bar.overlay() + ")");
    }

    @Override
    public void hideBossBar(BossBar bar) {
        receive("bossbar hidden", plain(bar.name()));
    }
}
