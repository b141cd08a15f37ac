/*
 * Sends configurable greetings when players join or leave, replacing the server's default join and
 * quit messages. A join checks whether greetings are enabled and whether the player is on
 * cooldown, then schedules the greeting on the player's own scheduler. The delayed greeting reads
 * the player's first-join record and marks it, then picks one config path by precedence:
 * highest-priority custom permission, then VIP, then first-time or recurring. That path is handed
 * to each GreetingUtils effect. A quit runs a shorter effect set at once and then removes the
 * player's boss bar.
 */
package me.bloodred.extragreetings.listeners;

import java.util.UUID;

import me.bloodred.extragreetings.ExtraGreetings;
import me.bloodred.extragreetings.utils.GreetingUtils;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerEventListener implements Listener {
    private final ExtraGreetings plugin;
    private final MiniMessage miniMessage;
    private final GreetingUtils greetingUtils;
    
    public PlayerEventListener(ExtraGreetings plugin) {
        this.plugin = plugin;
        this.miniMessage = MiniMessage.miniMessage();
        this.greetingUtils = new GreetingUtils(plugin);
    }
    
    /**
     * MONITOR is the last handler priority, so the join message is cleared after handlers at lower
     * priorities have run.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();
        
        plugin.logDebug("Player " + player.getName() + " joined the server");
        
        if (!plugin.getConfigManager().isJoinEnabled()) {
            return;
        }
        
        // A player still on cooldown returns here before the join message is cleared, so they get
        // the default message, no greeting and no renewed cooldown.
        if (plugin.getCooldownManager().isOnCooldown(playerUUID)) {
            plugin.logDebug("Player " + player.getName() + " is on cooldown, skipping greeting");
            return;
        }
        
        // Players with the bypass permission get no cooldown entry here, so their joins are not
        // held back by this check.
        if (!player.hasPermission("extragreetings.bypass.cooldown")) {
            plugin.getCooldownManager().setCooldown(playerUUID, plugin.getConfigManager().getCooldownSeconds());
        }
        
        event.setJoinMessage(null);
        
        // The delay is in seconds and the scheduler counts ticks at 20 per second, e.g. a delay of
        // 3 gives 60 ticks; a delay of 0 gives the scheduler's least, one tick. The greeting runs on
        // the player's own scheduler and is dropped if the player has left by then.
        int delay = plugin.getConfigManager().getJoinDelay();
        player.getScheduler().runDelayed(plugin, (task) -> {
            handleJoinGreeting(player);
        }, null, Math.max(1L, delay * 20L));
    }
    
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();
        
        plugin.logDebug("Player " + player.getName() + " left the server");
        
        if (!plugin.getConfigManager().isQuitEnabled()) {
            return;
        }
        
        event.setQuitMessage(null);
        
        handleQuitGreeting(player);
        
        plugin.getBossBarManager().removeBossBar(playerUUID);
    }
    
    private void handleJoinGreeting(Player player) {
        // This must be read before markAsJoined below; marking first would make every player count
        // as recurring.
        boolean isFirstTime = !plugin.getFirstJoinManager().hasJoinedBefore(player.getUniqueId());
        boolean isVip = player.hasPermission("extragreetings.vip") && plugin.getConfigManager().isVipEnabled();
        
        plugin.logDebug("Handling join greeting for " + player.getName() + " (First time: " + isFirstTime + ", VIP: " + isVip + ")");
        
        if (isFirstTime) {
            plugin.getFirstJoinManager().markAsJoined(player.getUniqueId());
        }
        
        String configPath;
        
        // A matching custom permission outranks VIP. It still splits on first join, e.g. key
        // "staff" on a first join gives "customPermissions.staff.join.firstTime", while VIP
        // players always get "join.vip".
        String customPermission = getHighestPriorityCustomPermission(player);
        if (customPermission != null) {
            String baseConfigPath = "customPermissions." + customPermission + ".join";
            if (isFirstTime) {
                configPath = baseConfigPath + ".firstTime";
            } else {
                configPath = baseConfigPath + ".recurring";
            }
            plugin.logDebug("Using custom permission greeting: " + customPermission + " for " + player.getName());
        }
        else if (isVip) {
            configPath = "join.vip";
        } else if (isFirstTime) {
            configPath = "join.firstTime";
        } else {
            configPath = "join.recurring";
        }
        
        executeJoinGreeting(player, configPath);
    }
    
    /**
     * Every effect reads its settings from the same config path, in this fixed order.
     */
    private void executeJoinGreeting(Player player, String configPath) {
        greetingUtils.sendTitle(player, configPath);
        
        greetingUtils.sendActionBar(player, configPath);
        
        greetingUtils.createBossBar(player, configPath);
        
        greetingUtils.spawnParticles(player, configPath);
        
        greetingUtils.playSound(player, configPath);
        
        greetingUtils.sendChatMessage(player, configPath);
        
        greetingUtils.executeCommands(player, configPath);
    }
    
    /**
     * Quit greetings have no first-time split and send no title, action bar or boss bar. They run
     * before the boss bar is removed.
     */
    private void handleQuitGreeting(Player player) {
        plugin.logDebug("Handling quit greeting for " + player.getName());
        
        String configPath;
        String customPermission = getHighestPriorityCustomPermission(player);
        
        if (customPermission != null) {
            configPath = "customPermissions." + customPermission + ".quit";
            plugin.logDebug("Using custom permission quit greeting: " + customPermission + " for " + player.getName());
        } else if (player.hasPermission("extragreetings.vip") && plugin.getConfigManager().isVipEnabled()) {
            configPath = "quit.vip";
            plugin.logDebug("Using VIP quit greeting for " + player.getName());
        } else {
            configPath = "quit.regular";
            plugin.logDebug("Using regular quit greeting for " + player.getName());
        }
        
        greetingUtils.spawnParticles(player, configPath);
        greetingUtils.playSound(player, configPath);
        greetingUtils.sendChatMessage(player, configPath);
        greetingUtils.executeCommands(player, configPath);
    }
    
    /**
     * Get the highest priority custom permission for a player
     * @param player The player to check
     * @return The highest priority permission key, or null if none found
     */
    private String getHighestPriorityCustomPermission(Player player) {
        // Each top-level key under customPermissions is used directly as a permission node, and
        // its ".priority" value defaults to 0.
        FileConfiguration config = plugin.getConfigManager().getConfig();
        if (!config.contains("customPermissions")) {
            return null;
        }
        
        String highestPermission = null;
        // Starting at -1 lets a matching key with the default priority 0 win. A key whose priority
        // is -1 or lower can never be chosen.
        int highestPriority = -1;
        
        for (String permissionKey : config.getConfigurationSection("customPermissions").getKeys(false)) {
            if (player.hasPermission(permissionKey)) {
                int priority = config.getInt("customPermissions." + permissionKey + ".priority", 0);
                // Strict comparison keeps the first key seen on a tie, e.g. two keys both at
                // priority 5 give the one the section returns first.
                if (priority > highestPriority) {
                    highestPriority = priority;
                    highestPermission = permissionKey;
                }
                plugin.logDebug("Player " + player.getName() + " has permission " + permissionKey + " with priority " + priority);
            }
        }
        
        if (highestPermission != null) {
            plugin.logDebug("Highest priority permission for " + player.getName() + ": " + highestPermission + " (priority: " + highestPriority + ")");
        }
        
        return highestPermission;
    }
}
