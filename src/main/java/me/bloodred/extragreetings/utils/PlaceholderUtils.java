/*
 * Expands %name% tokens in player-facing text in three passes: PlaceholderAPI when the plugin
 * reports it enabled, then built-in player, server, time, uptime and plugin values, then custom
 * tokens whose values come from the config's placeholders section. The custom map is the only
 * mutable state; initialize fills it, reloadCustomPlaceholders clears and refills it, and the add
 * and remove methods change it at runtime until the next reload. Built-in values are computed
 * fresh on every call.
 */
package me.bloodred.extragreetings.utils;

import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.bloodred.extragreetings.ExtraGreetings;
import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlaceholderUtils {

    private final ExtraGreetings plugin;
    /**
     * Maps a key without percent signs to its raw template; the template is expanded again on each
     * replacement call.
     */
    private final Map<String, String> customPlaceholders;
    
    public PlaceholderUtils(ExtraGreetings plugin) {
        this.plugin = plugin;
        this.customPlaceholders = new HashMap<>();
    }
    
    public void initialize() {
        loadCustomPlaceholders();
    }
    
    /**
     * Loads custom placeholders from config
     */
    private void loadCustomPlaceholders() {
        // With no config, the map is left unchanged and only a debug line is logged.
        if (plugin.getConfigManager().getConfig() == null) {
            plugin.logDebug("Config not available, skipping custom placeholder loading");
            return;
        }
        
        // Load custom placeholders from config (if defined)
        if (plugin.getConfigManager().getConfig().contains("placeholders")) {
            // Only direct children become placeholders, so placeholders.rank: "<gold>VIP" yields
            // %rank%; entries with null values are skipped and existing keys are overwritten.
            for (String key : plugin.getConfigManager().getConfig().getConfigurationSection("placeholders").getKeys(false)) {
                String value = plugin.getConfigManager().getConfig().getString("placeholders." + key);
                if (value != null) {
                    customPlaceholders.put(key, value);
                }
            }
        }
    }
    
    /**
     * Replaces all placeholders in a string
     */
    public String replacePlaceholders(Player player, String text) {
        // Null or empty text is returned as it is, without any placeholder pass.
        if (text == null || text.isEmpty()) {
            return text;
        }
        
        String result = text;
        
        // Use PlaceholderAPI if available
        if (plugin.isPlaceholderAPIEnabled()) {
            result = PlaceholderAPI.setPlaceholders(player, result);
        }
        
        // Replace built-in placeholders
        result = replaceBuiltInPlaceholders(player, result);
        
        // Replace custom placeholders
        result = replaceCustomPlaceholders(player, result);
        
        // For player Steve, "%player% joined" comes back as "Steve joined"; PlaceholderAPI has
        // already run by the time the built-in pass sees the text.
        return result;
    }
    
    /**
     * Replaces built-in plugin placeholders
     */
    private String replaceBuiltInPlaceholders(Player player, String text) {
        String result = text;
        
        // Player placeholders
        if (player != null) {
            // Player tokens need a player; with null they stay in the text unchanged.
            result = result.replace("%player%", player.getName());
            result = result.replace("%player_name%", player.getName());
            // The display name is tag-escaped so MiniMessage syntax inside it is shown literally
            // when the result is later deserialized.
            result = result.replace("%player_displayname%", MiniMessage.miniMessage().escapeTags(player.getDisplayName()));
            result = result.replace("%player_uuid%", player.getUniqueId().toString());
            result = result.replace("%player_world%", player.getWorld().getName());
            result = result.replace("%player_x%", String.valueOf(player.getLocation().getBlockX()));
            result = result.replace("%player_y%", String.valueOf(player.getLocation().getBlockY()));
            result = result.replace("%player_z%", String.valueOf(player.getLocation().getBlockZ()));
            result = result.replace("%player_health%", String.valueOf(Math.round(player.getHealth())));
            result = result.replace("%player_food%", String.valueOf(player.getFoodLevel()));
            result = result.replace("%player_level%", String.valueOf(player.getLevel()));
            // getExp is the progress toward the next level as a fraction from 0 to 1, shown as a
            // percentage: 0.456 becomes 46.
            result = result.replace("%player_exp%", String.valueOf(Math.round(player.getExp() * 100)));
        }
        
        // Server placeholders
        result = result.replace("%online_players%", String.valueOf(Bukkit.getOnlinePlayers().size()));
        result = result.replace("%max_players%", String.valueOf(Bukkit.getMaxPlayers()));
        result = result.replace("%server_name%", Bukkit.getServer().getName());
        result = result.replace("%server_version%", Bukkit.getVersion());
        result = result.replace("%server_bukkit_version%", Bukkit.getBukkitVersion());
        
        // Time placeholders
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The formatters are created per call and use the JVM's default time zone.
        result = result.replace("%current_time%", dateFormat.format(new Date()));
        result = result.replace("%current_date%", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        result = result.replace("%current_time_short%", new SimpleDateFormat("HH:mm").format(new Date()));
        
        // Uptime placeholder
        long uptimeMs = System.currentTimeMillis() - getServerStartTime();
        // For 90,061,000 ms: 90,061 s, 1,501 min, 25 h, 1 day, giving "1d 1h 1m" after the
        // remainders by 24 and 60.
        long uptimeSeconds = uptimeMs / 1000;
        long uptimeMinutes = uptimeSeconds / 60;
        long uptimeHours = uptimeMinutes / 60;
        long uptimeDays = uptimeHours / 24;
        String uptimeString = String.format("%dd %dh %dm", uptimeDays, uptimeHours % 24, uptimeMinutes % 60);
        result = result.replace("%server_uptime%", uptimeString);
        
        // Plugin placeholders
        result = result.replace("%plugin_version%", plugin.getDescription().getVersion());
        // Both counts come from their managers at the moment of each call.
        result = result.replace("%joined_players_count%", String.valueOf(plugin.getFirstJoinManager().getJoinedPlayerCount()));
        result = result.replace("%active_cooldowns%", String.valueOf(plugin.getCooldownManager().getActiveCooldownCount()));
        
        return result;
    }
    
    /**
     * Replaces custom placeholders defined in config
     */
    private String replaceCustomPlaceholders(Player player, String text) {
        String result = text;
        
        // Each value is expanded for the given player before it replaces %key%; a value containing
        // another custom token is expanded only if that token's entry is visited later, and
        // HashMap iteration has no fixed order.
        for (Map.Entry<String, String> entry : customPlaceholders.entrySet()) {
            String placeholder = "%" + entry.getKey() + "%";
            String value = entry.getValue();
            
            // Process the value with PlaceholderAPI and built-in placeholders
            if (plugin.isPlaceholderAPIEnabled()) {
                value = PlaceholderAPI.setPlaceholders(player, value);
            }
            value = replaceBuiltInPlaceholders(player, value);
            
            result = result.replace(placeholder, value);
        }
        
        return result;
    }
    
    /**
     * Gets server start time as the JVM start time
     */
    private long getServerStartTime() {
        // Uptime is measured from JVM start, as reported by the runtime MXBean.
        return ManagementFactory.getRuntimeMXBean().getStartTime();
    }
    
    /**
     * Reloads custom placeholders from config
     */
    public void reloadCustomPlaceholders() {
        // Clearing first makes keys removed from the config disappear, and it also drops entries
        // added at runtime.
        customPlaceholders.clear();
        loadCustomPlaceholders();
    }
    
    /**
     * Gets all custom placeholders
     */
    public Map<String, String> getCustomPlaceholders() {
        // Returns a copy, so callers changing it do not affect the placeholders in use.
        return new HashMap<>(customPlaceholders);
    }
    
    /**
     * Adds a custom placeholder
     */
    public void addCustomPlaceholder(String key, String value) {
        // A runtime entry lasts until the next reload, which rebuilds the map from the config
        // alone.
        customPlaceholders.put(key, value);
    }
    
    /**
     * Removes a custom placeholder
     */
    public void removeCustomPlaceholder(String key) {
        customPlaceholders.remove(key);
    }
}
