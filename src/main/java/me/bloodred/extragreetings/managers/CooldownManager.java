package me.bloodred.extragreetings.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds one expiry timestamp per player in epoch milliseconds; expired entries are dropped lazily
 * when read.
 */
public class CooldownManager {
    private final Map<UUID, Long> cooldowns;
    
    public CooldownManager() {
        this.cooldowns = new HashMap<>();
    }
    
    /**
     * Set a cooldown for a player
     * @param playerUUID The player's UUID
     * @param cooldownMillis Cooldown duration in milliseconds
     */
    public void setCooldown(UUID playerUUID, long cooldownMillis) {
        // Stores the absolute expiry time, not the duration; a later call replaces the earlier
        // expiry.
        cooldowns.put(playerUUID, System.currentTimeMillis() + cooldownMillis);
    }
    
    /**
     * Set a cooldown for a player using seconds
     * @param playerUUID The player's UUID
     * @param cooldownSeconds Cooldown duration in seconds
     */
    public void setCooldown(UUID playerUUID, int cooldownSeconds) {
        // The widening to long before multiplying avoids int overflow, e.g. 3,000,000 seconds
        // gives 3,000,000,000 ms.
        setCooldown(playerUUID, cooldownSeconds * 1000L);
    }
    
    /**
     * Check if a player is on cooldown
     * @param playerUUID The player's UUID
     * @return true if the player is on cooldown, false otherwise
     */
    public boolean isOnCooldown(UUID playerUUID) {
        Long cooldownTime = cooldowns.get(playerUUID);
        if (cooldownTime == null) {
            return false;
        }
        
        long currentTime = System.currentTimeMillis();
        // At the exact expiry millisecond the player is already off cooldown, and the stale entry
        // is removed.
        if (currentTime >= cooldownTime) {
            cooldowns.remove(playerUUID);
            return false;
        }
        
        return true;
    }
    
    /**
     * Get the remaining cooldown time for a player
     * @param playerUUID The player's UUID
     * @return Remaining cooldown time in milliseconds, 0 if not on cooldown
     */
    public long getRemainingCooldown(UUID playerUUID) {
        Long cooldownTime = cooldowns.get(playerUUID);
        if (cooldownTime == null) {
            return 0;
        }
        
        long currentTime = System.currentTimeMillis();
        if (currentTime >= cooldownTime) {
            cooldowns.remove(playerUUID);
            return 0;
        }
        
        // Always positive here, because equal or past times returned 0 above.
        return cooldownTime - currentTime;
    }
    
    /**
     * Remove a cooldown for a player
     * @param playerUUID The player's UUID
     */
    public void removeCooldown(UUID playerUUID) {
        cooldowns.remove(playerUUID);
    }
    
    /**
     * Clear all cooldowns
     */
    public void clearAllCooldowns() {
        cooldowns.clear();
    }
    
    /**
     * Get the total number of players currently on cooldown
     * @return Number of players on cooldown
     */
    public int getActiveCooldownCount() {
        long currentTime = System.currentTimeMillis();
        // Expired entries are purged first so the count holds only live cooldowns.
        cooldowns.entrySet().removeIf(entry -> currentTime >= entry.getValue());
        return cooldowns.size();
    }
}
