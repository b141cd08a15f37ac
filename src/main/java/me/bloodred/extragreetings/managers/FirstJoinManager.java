package me.bloodred.extragreetings.managers;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.bloodred.extragreetings.ExtraGreetings;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps the set of UUIDs seen before in memory and mirrors it to playerdata.yml under
 * "joined-players".
 */
public class FirstJoinManager {
    private final ExtraGreetings plugin;
    private final File dataFile;
    private FileConfiguration dataConfig;
    private final Set<UUID> joinedPlayers;
    
    public FirstJoinManager(ExtraGreetings plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "playerdata.yml");
        this.joinedPlayers = new HashSet<>();
        
        // Loading in the constructor means the set is filled before any hasJoinedBefore call.
        loadData();
    }
    
    private void loadData() {
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create playerdata.yml file!");
                // On a create failure dataConfig stays null, so saveData does nothing and joins
                // tracked in this run are kept only in memory.
                return;
            }
        }
        
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        
        // A missing key leaves the set empty, so every player counts as first-time.
        if (dataConfig.contains("joined-players")) {
            List<String> uuidStrings = dataConfig.getStringList("joined-players");
            for (String uuidString : uuidStrings) {
                try {
                    UUID uuid = UUID.fromString(uuidString);
                    joinedPlayers.add(uuid);
                } catch (IllegalArgumentException e) {
                    // Bad entries are skipped one by one so a single malformed line does not drop
                    // the rest.
                    plugin.getLogger().warning("Invalid UUID in playerdata.yml: " + uuidString);
                }
            }
        }
        
        plugin.logDebug("Loaded " + joinedPlayers.size() + " player records from playerdata.yml");
    }
    
    public void saveData() {
        if (dataConfig == null) return;
        
        try {
            // The whole set is written on each save, replacing the stored list; order follows
            // HashSet iteration.
            List<String> uuidStrings = joinedPlayers.stream()
                .map(UUID::toString)
                .toList();
            
            dataConfig.set("joined-players", uuidStrings);
            dataConfig.save(dataFile);
            
            plugin.logDebug("Saved " + joinedPlayers.size() + " player records to playerdata.yml");
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save playerdata.yml file!");
        }
    }
    
    /**
     * Check if a player has joined the server before
     * @param playerUUID The player's UUID
     * @return true if the player has joined before, false otherwise
     */
    public boolean hasJoinedBefore(UUID playerUUID) {
        return joinedPlayers.contains(playerUUID);
    }
    
    /**
     * Mark a player as having joined the server
     * @param playerUUID The player's UUID
     */
    public void markAsJoined(UUID playerUUID) {
        // Set.add returns false for a duplicate, so the file is written only when a new UUID is
        // added.
        if (joinedPlayers.add(playerUUID)) {
            plugin.logDebug("Marked player " + playerUUID + " as having joined before");
            saveData();
        }
    }
    
    /**
     * Remove a player from the joined players list
     * @param playerUUID The player's UUID
     */
    public void removePlayer(UUID playerUUID) {
        if (joinedPlayers.remove(playerUUID)) {
            plugin.logDebug("Removed player " + playerUUID + " from joined players list");
            saveData();
        }
    }
    
    /**
     * Clear all player data
     */
    public void clearAllData() {
        joinedPlayers.clear();
        saveData();
        plugin.logDebug("Cleared all player data");
    }
    
    /**
     * Get the number of players who have joined before
     * @return Number of players
     */
    public int getJoinedPlayerCount() {
        return joinedPlayers.size();
    }
    
    /**
     * Get all UUIDs of players who have joined before
     * @return Set of UUIDs
     */
    public Set<UUID> getJoinedPlayers() {
        // Returns a copy so callers cannot change the tracked set without going through the
        // methods that save.
        return new HashSet<>(joinedPlayers);
    }
}
