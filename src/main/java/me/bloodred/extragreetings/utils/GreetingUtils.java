/*
 * Turns a section of the plugin configuration into greeting effects for one player: each public
 * method reads keys under the given config path and sends a title, action bar, boss bar, chat
 * broadcast, particles, sound or console commands, expanding text with the plugin's
 * PlaceholderUtils and rendering it with MiniMessage. The methods share no state besides the
 * plugin reference and one MiniMessage instance. They read the current config on every call and
 * can be called independently in any order. Missing or disabled keys make a method return
 * silently, while unusable effect names are logged as warnings instead of being thrown.
 */
package me.bloodred.extragreetings.utils;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import me.bloodred.extragreetings.ExtraGreetings;
import me.bloodred.extragreetings.managers.BossBarManager;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class GreetingUtils {

    /**
     * Supplies the config manager, placeholder utilities, boss bar manager, logger and debug
     * logging that every method goes through.
     */
    private final ExtraGreetings plugin;
    private final MiniMessage miniMessage;
    
    public GreetingUtils(ExtraGreetings plugin) {
        this.plugin = plugin;
        // One parser is shared by all text output, so MiniMessage tags in config strings become
        // styled components.
        this.miniMessage = MiniMessage.miniMessage();
    }

    /**
     * Sends a title and subtitle to the player
     */
    public void sendTitle(Player player, String configPath) {
        // Only a null value for both keys skips the title; unlike the action bar, an empty string
        // is not treated as missing here and deserializes to an empty line.
        FileConfiguration config = plugin.getConfigManager().getConfig();
        
        String titleText = config.getString(configPath + ".title");
        String subtitleText = config.getString(configPath + ".subtitle");
        
        if (titleText == null && subtitleText == null) {
            return;
        }
        
        // Replace placeholders
        if (titleText != null) {
            titleText = plugin.getPlaceholderUtils().replacePlaceholders(player, titleText);
        }
        if (subtitleText != null) {
            subtitleText = plugin.getPlaceholderUtils().replacePlaceholders(player, subtitleText);
        }
        
        // Create title component
        Title title = Title.title(
            titleText != null ? miniMessage.deserialize(titleText) : Component.empty(),
            subtitleText != null ? miniMessage.deserialize(subtitleText) : Component.empty(),
            Title.Times.times(Duration.ofMillis(500), Duration.ofMillis(3000), Duration.ofMillis(500))
        );
        
        // The title fades in over 0.5 s, stays 3 s and fades out over 0.5 s, about four seconds in
        // all; a missing title or subtitle is sent as an empty component so the other part still
        // shows.
        player.showTitle(title);
        
        // The log shows the expanded text, or "null" for a part that was not configured.
        plugin.logDebug("Sent title to " + player.getName() + ": " + titleText + " / " + subtitleText);
    }
    
    /**
     * Sends action bar message to the player
     */
    public void sendActionBar(Player player, String configPath) {
        FileConfiguration config = plugin.getConfigManager().getConfig();
        
        String actionBarText = config.getString(configPath + ".actionbar");
        
        // Null and empty values both skip sending, so no action bar is sent for a blank entry.
        if (actionBarText == null || actionBarText.isEmpty()) {
            return;
        }
        
        // Replace placeholders
        actionBarText = plugin.getPlaceholderUtils().replacePlaceholders(player, actionBarText);
        
        // Create component
        Component actionBarComponent = miniMessage.deserialize(actionBarText);
        
        player.sendActionBar(actionBarComponent);
        
        plugin.logDebug("Sent action bar to " + player.getName() + ": " + actionBarText);
    }
    
    /**
     * Creates a boss bar for the player
     */
    public void createBossBar(Player player, String configPath) {
        FileConfiguration config = plugin.getConfigManager().getConfig();
        
        // The boss bar is opt-in: unless bossbar.enable is true, no further keys are read.
        if (!config.getBoolean(configPath + ".bossbar.enable", false)) {
            return;
        }
        
        String bossBarText = config.getString(configPath + ".bossbar.text");
        if (bossBarText == null || bossBarText.isEmpty()) {
            return;
        }
        
        // Replace placeholders
        bossBarText = plugin.getPlaceholderUtils().replacePlaceholders(player, bossBarText);
        
        // Color and style fall back to WHITE and SOLID; the style string is turned into an
        // Adventure overlay, and unknown names are passed as they are to BossBarManager's parsers.
        String colorString = config.getString(configPath + ".bossbar.color", "WHITE");
        String styleString = config.getString(configPath + ".bossbar.style", "SOLID");
        // The default of 10 is passed unchanged; how the duration is measured is decided by
        // BossBarManager.
        int duration = config.getInt(configPath + ".bossbar.duration", 10);
        
        BossBar.Color color = BossBarManager.parseColor(colorString);
        BossBar.Overlay overlay = BossBarManager.parseOverlay(styleString);
        
        // Showing and timing the bar is left to BossBarManager, which receives the expanded text,
        // parsed color and overlay, duration and the plugin.
        plugin.getBossBarManager().createBossBar(player, bossBarText, color, overlay, duration, plugin);
        
        plugin.logDebug("Created boss bar for " + player.getName() + ": " + bossBarText);
    }
    
    /**
     * Spawns particles at the player's location
     */
    public void spawnParticles(Player player, String configPath) {
        FileConfiguration config = plugin.getConfigManager().getConfig();
        
        // Particles are opt-in in the same way as the boss bar.
        if (!config.getBoolean(configPath + ".particles.enable", false)) {
            return;
        }
        
        String particleEffect = config.getString(configPath + ".particles.effect");
        if (particleEffect == null || particleEffect.isEmpty()) {
            return;
        }
        
        try {
            // Upper-casing makes the name case-insensitive, so "heart" matches HEART; an unknown
            // name throws IllegalArgumentException, which is caught below.
            Particle particle = Particle.valueOf(particleEffect.toUpperCase());
            
            // With the defaults, 10 particles are spawned with offsets of 0.5 on each axis and
            // extra speed 0.1.
            int count = config.getInt(configPath + ".particles.count", 10);
            double offsetX = config.getDouble(configPath + ".particles.offset.x", 0.5);
            double offsetY = config.getDouble(configPath + ".particles.offset.y", 0.5);
            double offsetZ = config.getDouble(configPath + ".particles.offset.z", 0.5);
            double speed = config.getDouble(configPath + ".particles.speed", 0.1);
            
            // Raised one block from the feet position so the effect centers on the body rather
            // than the ground.
            Location location = player.getLocation().add(0, 1, 0);
            
            // Spawning through the world rather than the player means other players nearby see the
            // particles as well.
            player.getWorld().spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed);
            
            plugin.logDebug("Spawned particles for " + player.getName() + ": " + particleEffect + " x" + count);
            
        } catch (IllegalArgumentException e) {
            // Covers an unknown particle name rejected by Particle.valueOf.
            plugin.getLogger().warning("Invalid particle effect: " + particleEffect);
        } catch (IncompatibleClassChangeError e) {
            // IncompatibleClassChangeError is an Error, not an Exception, so it needs its own
            // catch; it is reported as a warning and in debug output instead of propagating.
            plugin.getLogger().warning("Particle system compatibility issue with effect: " + particleEffect + " - " + e.getMessage());
            plugin.logDebug("IncompatibleClassChangeError during particle spawn: " + e.getMessage());
        } catch (Exception e) {
            // Any other failure is logged so it does not propagate to the caller.
            plugin.getLogger().warning("Unexpected error spawning particle effect: " + particleEffect + " - " + e.getMessage());
            plugin.logDebug("Unexpected particle spawn error: " + e.getClass().getSimpleName() + " - " + e.getMessage());
        }
    }
    
    /**
     * Plays a sound for the player
     */
    public void playSound(Player player, String configPath) {
        FileConfiguration config = plugin.getConfigManager().getConfig();
        
        // Sound is opt-in like particles and the boss bar.
        if (!config.getBoolean(configPath + ".sound.enable", false)) {
            return;
        }
        
        String soundEffect = config.getString(configPath + ".sound.effect");
        if (soundEffect == null || soundEffect.isEmpty()) {
            return;
        }
        
        // Volume and pitch are read as doubles and narrowed to float for both playback paths; the
        // defaults of 1.0 give normal volume and pitch.
        float volume = (float) config.getDouble(configPath + ".sound.volume", 1.0);
        float pitch = (float) config.getDouble(configPath + ".sound.pitch", 1.0);
        
        // Try multiple methods to play the sound
        // Method 1: Try direct Sound enum with compatibility
        boolean soundPlayed = tryPlaySoundEnum(player, soundEffect, volume, pitch);
        
        // Method 2: Try using command fallback
        if (!soundPlayed) {
            // The command path runs only when the enum path reports failure, so a sound already
            // played by the enum path is not repeated.
            soundPlayed = tryPlaySoundCommand(player, soundEffect, volume, pitch);
        }
        
        if (!soundPlayed) {
            // A warning is logged only when both paths fail; the individual failures appear only
            // in debug output.
            plugin.getLogger().warning("Failed to play sound effect: " + soundEffect + " - All methods failed");
        } else {
            plugin.logDebug("Played sound for " + player.getName() + ": " + soundEffect + 
                          " (vol: " + volume + ", pitch: " + pitch + ")");
        }
    }
    
    /**
     * Try to play sound using the Sound enum
     */
    private boolean tryPlaySoundEnum(Player player, String soundEffect, float volume, float pitch) {
        try {
            // Try with backwards compatibility
            Sound sound = getCompatibleSound(soundEffect.toUpperCase());
            // getCompatibleSound returns null when neither the name nor its single fallback is a
            // Sound constant, which sends control on to the command path.
            if (sound == null) {
                plugin.logDebug("Sound enum not found: " + soundEffect);
                return false;
            }
            
            // Player.playSound at the player's own location means only this player hears it.
            player.playSound(player.getLocation(), sound, volume, pitch);
            plugin.logDebug("Successfully played sound using enum: " + soundEffect);
            return true;
            
        } catch (IncompatibleClassChangeError e) {
            // Raised when the runtime Sound type does not match the shape the code was built
            // against; it is treated as a plain failure so the command fallback is tried.
            plugin.logDebug("IncompatibleClassChangeError with sound enum: " + soundEffect + " - " + e.getMessage());
            return false;
        } catch (Exception e) {
            plugin.logDebug("Exception with sound enum: " + soundEffect + " - " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Try to play sound using command fallback
     */
    private boolean tryPlaySoundCommand(Player player, String soundEffect, float volume, float pitch) {
        try {
            // Convert enum name to Minecraft sound name
            String minecraftSoundName = convertToMinecraftSoundName(soundEffect);
            
            // Use playsound command
            String command = String.format(Locale.ROOT, "playsound %s master %s ~ ~ ~ %f %f", 
                minecraftSoundName, player.getName(), volume, pitch);
            
            // Locale.ROOT keeps '.' as the decimal separator for %f, so volume 1.0 and pitch 1.5
            // become "1.000000 1.500000" whatever the server locale; the command targets the
            // player by name on the master channel and is dispatched as console, whose boolean
            // result becomes this method's result.
            boolean success = Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            
            if (success) {
                plugin.logDebug("Successfully played sound using command: " + soundEffect + " -> " + minecraftSoundName);
                return true;
            } else {
                plugin.logDebug("Command failed for sound: " + soundEffect + " -> " + minecraftSoundName);
                return false;
            }
            
        } catch (Exception e) {
            // Any exception while building or dispatching the command counts as failure rather
            // than propagating.
            plugin.logDebug("Exception with sound command: " + soundEffect + " - " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Convert Sound enum name to Minecraft sound name
     */
    private String convertToMinecraftSoundName(String enumName) {
        // Convert ENTITY_HORSE_LEATHER_ARMOR -> entity.horse.leather.armor
        return enumName.toLowerCase().replace("_", ".");
    }
    
    /**
     * Get a compatible sound with fallback for version differences
     */
    private Sound getCompatibleSound(String soundName) {
        // Only one fallback hop is taken, so the mutual mapping between ENTITY_HORSE_SADDLE and
        // ITEM_ARMOR_EQUIP_LEATHER cannot loop; if both lookups fail the result is null.
        try {
            // Try to get the sound directly
            return Sound.valueOf(soundName);
        } catch (IllegalArgumentException e) {
            // Try fallback alternatives
            String fallback = getSoundFallback(soundName);
            // A null fallback means no alternative is listed for this name.
            if (fallback != null) {
                try {
                    plugin.logDebug("Using fallback sound: " + fallback + " for: " + soundName);
                    return Sound.valueOf(fallback);
                } catch (IllegalArgumentException fallbackError) {
                    plugin.logDebug("Fallback sound also failed: " + fallback);
                    return null;
                }
            }
            return null;
        }
    }
    
    /**
     * Get fallback sound names for version compatibility
     */
    private String getSoundFallback(String soundName) {
        // Maps a constant name to one alternative that getCompatibleSound tries once; the caller
        // upper-cases first, so "entity_blaze_death" arrives as ENTITY_BLAZE_DEATH and maps to
        // ENTITY_BLAZE_HURT, while unlisted names return null.
        return switch (soundName) {
            case "ENTITY_HORSE_SADDLE" -> "ITEM_ARMOR_EQUIP_LEATHER";
            case "ITEM_ARMOR_EQUIP_LEATHER" -> "ENTITY_HORSE_SADDLE";
            case "ENTITY_HORSE_LEATHER_ARMOR" -> "ITEM_ARMOR_EQUIP_LEATHER";
            case "ENTITY_EXPERIENCE_ORB_PICKUP" -> "ENTITY_PLAYER_LEVELUP";
            case "ENTITY_ENDER_DRAGON_GROWL" -> "ENTITY_ENDER_DRAGON_AMBIENT";
            case "ENTITY_ENDER_DRAGON_FLAP" -> "ENTITY_ENDER_DRAGON_AMBIENT";
            case "ENTITY_BLAZE_DEATH" -> "ENTITY_BLAZE_HURT";
            case "ENTITY_PLAYER_SPLASH" -> "ENTITY_GENERIC_SPLASH";
            default -> null;
        };
    }

    /**
     * Sends a chat message to the server
     */
    public void sendChatMessage(Player player, String configPath) {
        FileConfiguration config = plugin.getConfigManager().getConfig();
        
        String message = config.getString(configPath + ".message");
        // Null or empty messages skip the broadcast entirely.
        if (message == null || message.isEmpty()) {
            return;
        }
        
        // Replace placeholders
        message = plugin.getPlaceholderUtils().replacePlaceholders(player, message);
        
        // Create component
        Component messageComponent = miniMessage.deserialize(message);
        
        // Send to all players
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            // The component is built once and reused for every recipient; placeholders were
            // expanded for the greeted player, so every recipient sees that player's values.
            onlinePlayer.sendMessage(messageComponent);
        }
        
        // Also log to console
        Bukkit.getConsoleSender().sendMessage(messageComponent);
        
        // The console also receives the component, so the message appears in the server log as
        // well as in chat.
        plugin.logDebug("Sent chat message: " + message);
    }
    
    /**
     * Executes commands as console on the global region scheduler
     */
    public void executeCommands(Player player, String configPath) {
        FileConfiguration config = plugin.getConfigManager().getConfig();
        
        // Both guards end in a silent return; getStringList gives an empty list when the key holds
        // no list.
        if (!config.contains(configPath + ".commands")) {
            return;
        }
        
        List<String> commands = config.getStringList(configPath + ".commands");
        if (commands.isEmpty()) {
            return;
        }
        
        for (String command : commands) {
            // Null or empty entries are skipped one at a time rather than aborting the rest of the
            // list.
            if (command != null && !command.isEmpty()) {
                // Replace placeholders
                String finalCommand = plugin.getPlaceholderUtils().replacePlaceholders(player, command);
                
                // Execute command
                Bukkit.getGlobalRegionScheduler().execute(plugin, () -> {
                    // Placeholders are expanded on the calling thread, then each dispatch is
                    // queued as its own task on the global region scheduler; finalCommand exists
                    // because the lambda needs an effectively final value.
                    try {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCommand);
                        plugin.logDebug("Executed command: " + finalCommand);
                    } catch (Exception e) {
                        // A failure is logged per command, so one bad command does not stop the
                        // tasks queued for the others.
                        plugin.getLogger().warning("Failed to execute command: " + finalCommand + " - " + e.getMessage());
                    }
                });
            }
        }
    }
    
    /**
     * Sends a custom particle effect
     */
    public void sendCustomEffect(Player player, String configPath, String effectName) {
        FileConfiguration config = plugin.getConfigManager().getConfig();
        
        // Effects live under effects.<effectName> below the path; a missing section or a missing
        // type returns without doing anything.
        if (!config.contains(configPath + ".effects." + effectName)) {
            return;
        }
        
        String effectType = config.getString(configPath + ".effects." + effectName + ".type");
        if (effectType == null) {
            return;
        }
        
        // The type is matched case-insensitively, and each kind reads its own settings from the
        // same base path.
        switch (effectType.toLowerCase()) {
            case "spiral" -> createSpiralParticles(player, configPath, effectName);
            case "circle" -> createCircleParticles(player, configPath, effectName);
            case "explosion" -> createExplosionEffect(player, configPath, effectName);
            default -> plugin.getLogger().warning("Unknown effect type: " + effectType);
        }
    }
    
    /**
     * Creates spiral particles effect
     */
    private void createSpiralParticles(Player player, String configPath, String effectName) {
        // Schedules duration × 20 one-particle tasks on the player's own scheduler, one per tick
        // starting at tick 1; a duration of zero or less schedules nothing.
        FileConfiguration config = plugin.getConfigManager().getConfig();
        String basePath = configPath + ".effects." + effectName;
        
        String particleEffect = config.getString(basePath + ".particle", "FLAME");
        int duration = config.getInt(basePath + ".duration", 5);
        double radius = config.getDouble(basePath + ".radius", 2.0);
        
        try {
            Particle particle = Particle.valueOf(particleEffect.toUpperCase());
            // The center is captured once, so the spiral stays where the player stood even if they
            // move away.
            Location center = player.getLocation();
            
            // Create spiral effect over time
            for (int i = 0; i < duration * 20; i++) { // 20 ticks per second
                // tick holds an effectively final copy of i for the lambda; it drives both the
                // angle and the height.
                final int tick = i;
                
                // The scheduler rejects delays below one tick
                player.getScheduler().runDelayed(plugin, task -> {
                    // Each tick turns 0.2 radians and rises 0.1 blocks; with the default 5 seconds
                    // the loop makes 100 tasks, the last one at about 9.9 blocks up after 19.8
                    // radians, a little over three turns.
                    double angle = tick * 0.2;
                    double y = tick * 0.1;
                    
                    double x = Math.cos(angle) * radius;
                    double z = Math.sin(angle) * radius;
                    
                    Location particleLocation = center.clone().add(x, y, z);
                    player.getWorld().spawnParticle(particle, particleLocation, 1);
                }, null, i + 1);
            }
            
        } catch (IllegalArgumentException e) {
            // Particle.valueOf runs before the loop, so an unknown name logs this warning and
            // schedules no tasks.
            plugin.getLogger().warning("Invalid particle effect for spiral: " + particleEffect);
        }
    }
    
    /**
     * Creates circle particles effect
     */
    private void createCircleParticles(Player player, String configPath, String effectName) {
        FileConfiguration config = plugin.getConfigManager().getConfig();
        String basePath = configPath + ".effects." + effectName;
        
        String particleEffect = config.getString(basePath + ".particle", "FLAME");
        double radius = config.getDouble(basePath + ".radius", 2.0);
        // Defaults give 20 flame points on a circle of radius 2.
        int points = config.getInt(basePath + ".points", 20);
        
        try {
            Particle particle = Particle.valueOf(particleEffect.toUpperCase());
            Location center = player.getLocation();
            
            // Points are spaced 2π/points radians apart, 18 degrees for the default 20, one block
            // above the feet; a point count of zero or less skips the loop, so the division never
            // runs.
            for (int i = 0; i < points; i++) {
                double angle = 2 * Math.PI * i / points;
                double x = Math.cos(angle) * radius;
                double z = Math.sin(angle) * radius;
                
                Location particleLocation = center.clone().add(x, 1, z);
                // All points spawn in the same tick, unlike the spiral.
                player.getWorld().spawnParticle(particle, particleLocation, 1);
            }
            
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid particle effect for circle: " + particleEffect);
        }
    }
    
    /**
     * Creates explosion effect
     */
    private void createExplosionEffect(Player player, String configPath, String effectName) {
        FileConfiguration config = plugin.getConfigManager().getConfig();
        String basePath = configPath + ".effects." + effectName;
        
        String particleEffect = config.getString(basePath + ".particle", "EXPLOSION_LARGE");
        int count = config.getInt(basePath + ".count", 5);
        double spread = config.getDouble(basePath + ".spread", 2.0);
        
        try {
            Particle particle = Particle.valueOf(particleEffect.toUpperCase());
            Location center = player.getLocation().add(0, 1, 0);
            
            // Each particle gets independent random offsets in [-spread/2, spread/2) on every
            // axis, so the default spread of 2.0 keeps them within one block of a point one block
            // above the feet.
            for (int i = 0; i < count; i++) {
                double x = (Math.random() - 0.5) * spread;
                double y = (Math.random() - 0.5) * spread;
                double z = (Math.random() - 0.5) * spread;
                
                Location particleLocation = center.clone().add(x, y, z);
                player.getWorld().spawnParticle(particle, particleLocation, 1);
            }
            
        } catch (IllegalArgumentException e) {
            // An unknown particle name, including a default the server's Particle enum does not
            // define, ends here with no particles spawned.
            plugin.getLogger().warning("Invalid particle effect for explosion: " + particleEffect);
        }
    }
}
