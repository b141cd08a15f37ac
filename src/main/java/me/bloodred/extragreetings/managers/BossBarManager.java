package me.bloodred.extragreetings.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.bloodred.extragreetings.ExtraGreetings;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;

/**
 * Holds the one greeting boss bar each player is shown, until its duration ends, the player quits
 * or the bars are cleaned up. Each player's greeting and quit run on that player's region thread,
 * hence the concurrent map.
 */
public class BossBarManager {
    private final Map<UUID, ShownBossBar> activeBossBars;

    private record ShownBossBar(Player player, BossBar bossBar) {
    }

    public BossBarManager() {
        this.activeBossBars = new ConcurrentHashMap<>();
    }

    /**
     * Parses a boss bar color name in any case; an unknown name gives WHITE.
     */
    public static BossBar.Color parseColor(String color) {
        try {
            return BossBar.Color.valueOf(color.toUpperCase());
        } catch (IllegalArgumentException e) {
            return BossBar.Color.WHITE;
        }
    }

    /**
     * Parses Bukkit's boss bar style names (SOLID, SEGMENTED_6/10/12/20) in any case; an unknown
     * name gives PROGRESS.
     */
    public static BossBar.Overlay parseOverlay(String style) {
        return switch (style.toUpperCase()) {
            case "SEGMENTED_6" -> BossBar.Overlay.NOTCHED_6;
            case "SEGMENTED_10" -> BossBar.Overlay.NOTCHED_10;
            case "SEGMENTED_12" -> BossBar.Overlay.NOTCHED_12;
            case "SEGMENTED_20" -> BossBar.Overlay.NOTCHED_20;
            default -> BossBar.Overlay.PROGRESS;
        };
    }

    /**
     * Shows the MiniMessage text to the player as a full boss bar in place of any bar they have,
     * and hides it again after durationSeconds.
     */
    public void createBossBar(Player player, String text, BossBar.Color color, BossBar.Overlay overlay, int durationSeconds, ExtraGreetings plugin) {
        removeBossBar(player.getUniqueId());

        BossBar bossBar = BossBar.bossBar(MiniMessage.miniMessage().deserialize(text), 1.0f, color, overlay);
        ShownBossBar shown = new ShownBossBar(player, bossBar);
        activeBossBars.put(player.getUniqueId(), shown);
        player.showBossBar(bossBar);

        // A bar that was replaced or removed in the meantime is left alone; once the player has left,
        // the bar is only forgotten.
        player.getScheduler().runDelayed(plugin, task -> {
            if (activeBossBars.remove(player.getUniqueId(), shown)) {
                player.hideBossBar(bossBar);
            }
        }, () -> activeBossBars.remove(player.getUniqueId(), shown), durationSeconds * 20L);
    }

    public void removeBossBar(UUID playerUUID) {
        ShownBossBar shown = activeBossBars.remove(playerUUID);
        if (shown != null) {
            shown.player().hideBossBar(shown.bossBar());
        }
    }

    /**
     * Hides and forgets every boss bar.
     */
    public void cleanup() {
        for (ShownBossBar shown : activeBossBars.values()) {
            shown.player().hideBossBar(shown.bossBar());
        }
        activeBossBars.clear();
    }

    public int getActiveBossBarCount() {
        return activeBossBars.size();
    }
}
