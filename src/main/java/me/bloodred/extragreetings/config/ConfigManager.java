/*
 * Brings config.yml up to date through ConfigUpdater, reloads it through the plugin and keeps the
 * resulting configuration for the getters below. After loading, it checks the file and only
 * reports problems: missing top sections, sound and particle names that do not match a Bukkit
 * constant, and customPermissions groups that lack their priority, join or quit entries. No check
 * stops loading or changes a value. loadConfig must run before any getter, because config stays
 * null until then.
 */
package me.bloodred.extragreetings.config;

import me.bloodred.extragreetings.ExtraGreetings;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final ExtraGreetings plugin;
    /**
     * Null until loadConfig runs, and every getter dereferences it.
     */
    private FileConfiguration config;
    private ConfigUpdater configUpdater;

    public ConfigManager(ExtraGreetings plugin) {
        this.plugin = plugin;
        // The updater reads the bundled default as it is built, so its comments and known keys are
        // ready before the first loadConfig.
        this.configUpdater = new ConfigUpdater(plugin, "config.yml");
    }

    public void loadConfig() {
        // First update the config if needed
        boolean wasUpdated = configUpdater.update();
        if (wasUpdated) {
            plugin.sendColoredMessage("<green>Config has been updated to the latest version!</green>");
        }

        // Load the updated config
        plugin.reloadConfig();
        // Taken after reloadConfig, so this is the freshly read object and includes whatever the
        // updater changed on disk.
        config = plugin.getConfig();

        // Validate the configuration
        validateConfig();

        plugin.logDebug("Configuration loaded successfully");
    }

    private void validateConfig() {
        // One try covers every check, so an exception in any of them ends the remaining checks
        // with a warning. For example, a customPermissions entry that is a plain value rather than
        // a section makes getConfigurationSection return null there.
        try {
            // Validate required sections exist
            if (!config.contains("settings")) {
                plugin.sendColoredMessage("<yellow>Missing 'settings' section in config.yml</yellow>");
            }

            if (!config.contains("join")) {
                plugin.sendColoredMessage("<yellow>Missing 'join' section in config.yml</yellow>");
            }

            if (!config.contains("quit")) {
                plugin.sendColoredMessage("<yellow>Missing 'quit' section in config.yml</yellow>");
            }

            // Validate sound effects
            validateSoundEffects();

            // Validate particle effects (with compatibility handling)
            validateParticleEffects();

            // Validate custom permissions structure
            validateCustomPermissions();
        } catch (Exception e) {
            plugin.sendColoredMessage("<yellow>Error during config validation: " + e.getMessage() + "</yellow>");
            plugin.logDebug("Config validation error: " + e.getClass().getSimpleName() + " - " + e.getMessage());
            plugin.sendColoredMessage("<yellow>Plugin will continue loading but some features may not work correctly.</yellow>");
        }
    }

    private void validateSoundEffects() {
        String[] soundPaths = {
            "join.firstTime.sound.effect",
            "join.recurring.sound.effect",
            "join.vip.sound.effect",
            "quit.regular.sound.effect",
            "quit.vip.sound.effect"
        };

        // A path that is absent, null or empty is skipped; only a name that fails
        // validateSoundName gives a warning, and the value itself is left as is.
        for (String path : soundPaths) {
            if (config.contains(path)) {
                String soundName = config.getString(path);
                if (soundName != null && !soundName.isEmpty()) {
                    if (!validateSoundName(soundName)) {
                        plugin.sendColoredMessage("<yellow>Sound effect at " + path + " may not work: " + soundName + " (will attempt fallback methods)</yellow>");
                    }
                }
            }
        }
    }

    private void validateParticleEffects() {
        String[] particlePaths = {
            "join.firstTime.particles.effect",
            "join.recurring.particles.effect",
            "join.vip.particles.effect",
            "quit.regular.particles.effect",
            "quit.vip.particles.effect"
        };

        for (String path : particlePaths) {
            if (config.contains(path)) {
                String particleName = config.getString(path);
                if (particleName != null && !particleName.isEmpty()) {
                    try {
                        // Only the lookup matters: the name is upper-cased, so 'flame' is checked
                        // as FLAME, and the result is discarded.
                        Particle.valueOf(particleName.toUpperCase());
                    } catch (IllegalArgumentException e) {
                        plugin.sendColoredMessage("<yellow>Invalid particle effect at " + path + ": " + particleName + "</yellow>");
                    } catch (IncompatibleClassChangeError e) {
                        // Handle server version compatibility issues - skip remaining particle validation
                        plugin.sendColoredMessage("<yellow>Particle validation failed due to server compatibility issues. Particle effects may not work properly.</yellow>");
                        // IncompatibleClassChangeError is an Error, not an Exception, so the last
                        // catch would not see it; here it ends the loop and the remaining particle
                        // paths go unchecked.
                        plugin.logDebug("IncompatibleClassChangeError during particle validation: " + e.getMessage());
                        break; // Skip further particle validation
                    } catch (Exception e) {
                        // Catch any other unexpected errors
                        plugin.sendColoredMessage("<yellow>Unexpected error validating particle at " + path + ": " + particleName + " - " + e.getMessage() + "</yellow>");
                        plugin.logDebug("Unexpected particle validation error: " + e.getClass().getSimpleName() + " - " + e.getMessage());
                    }
                }
            }
        }
    }

    private void validateCustomPermissions() {
        // Without the section there is nothing to check, and its absence is not reported as a
        // problem.
        if (!config.contains("customPermissions")) {
            return;
        }

        // Validate each custom permission group
        for (String permissionKey : config.getConfigurationSection("customPermissions").getKeys(false)) {
            // getKeys(false) yields only the group names directly under customPermissions; each
            // one is checked for its three entries and then for its effect names.
            String basePath = "customPermissions." + permissionKey;

            if (!config.contains(basePath + ".priority")) {
                plugin.sendColoredMessage("<yellow>Missing priority for custom permission: " + permissionKey + "</yellow>");
            }

            if (!config.contains(basePath + ".join")) {
                plugin.sendColoredMessage("<yellow>Missing join section for custom permission: " + permissionKey + "</yellow>");
            }

            if (!config.contains(basePath + ".quit")) {
                plugin.sendColoredMessage("<yellow>Missing quit section for custom permission: " + permissionKey + "</yellow>");
            }

            // Validate effects for this permission group
            validateCustomPermissionEffects(permissionKey);
        }
    }

    /**
     * Custom groups have a single quit path with no regular or vip split, so three sound and three
     * particle paths are checked per group, under the same rules as the shared ones.
     */
    private void validateCustomPermissionEffects(String permissionKey) {
        String[] soundPaths = {
            "customPermissions." + permissionKey + ".join.firstTime.sound.effect",
            "customPermissions." + permissionKey + ".join.recurring.sound.effect",
            "customPermissions." + permissionKey + ".quit.sound.effect"
        };

        String[] particlePaths = {
            "customPermissions." + permissionKey + ".join.firstTime.particles.effect",
            "customPermissions." + permissionKey + ".join.recurring.particles.effect",
            "customPermissions." + permissionKey + ".quit.particles.effect"
        };

        // Validate sounds
        for (String path : soundPaths) {
            if (config.contains(path)) {
                String soundName = config.getString(path);
                if (soundName != null && !soundName.isEmpty()) {
                    if (!validateSoundName(soundName)) {
                        plugin.sendColoredMessage("<yellow>Sound effect at " + path + " may not work: " + soundName + " (will attempt fallback methods)</yellow>");
                    }
                }
            }
        }

        // Validate particles
        for (String path : particlePaths) {
            if (config.contains(path)) {
                String particleName = config.getString(path);
                if (particleName != null && !particleName.isEmpty()) {
                    try {
                        Particle.valueOf(particleName.toUpperCase());
                    } catch (IllegalArgumentException e) {
                        plugin.sendColoredMessage("<yellow>Invalid particle effect at " + path + ": " + particleName + "</yellow>");
                    } catch (IncompatibleClassChangeError e) {
                        plugin.sendColoredMessage("<yellow>Particle validation failed for custom permission " + permissionKey + " due to server compatibility issues.</yellow>");
                        plugin.logDebug("IncompatibleClassChangeError during custom permission particle validation: " + e.getMessage());
                        // This break only leaves the particle loop for the current group; the next
                        // group in validateCustomPermissions is checked again from the start.
                        break; // Skip further validation
                    } catch (Exception e) {
                        plugin.sendColoredMessage("<yellow>Unexpected error validating particle at " + path + ": " + particleName + " - " + e.getMessage() + "</yellow>");
                        plugin.logDebug("Unexpected custom permission particle validation error: " + e.getClass().getSimpleName() + " - " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Returns the object captured by loadConfig, or null before it has run.
     */
    public FileConfiguration getConfig() {
        return config;
    }

    public void saveConfig() {
        plugin.saveConfig();
    }

    // Helper methods for common config values
    public boolean isJoinEnabled() {
        // Each getter falls back to its default when the key is missing or holds the wrong type,
        // so join messages stay on without settings.enableJoin.
        return config.getBoolean("settings.enableJoin", true);
    }

    public boolean isQuitEnabled() {
        return config.getBoolean("settings.enableQuit", true);
    }

    public int getCooldownSeconds() {
        // A missing or non-numeric cooldownSeconds gives 60.
        return config.getInt("settings.cooldownSeconds", 60);
    }

    public boolean isDebugMode() {
        return config.getBoolean("settings.debug", false);
    }

    public int getJoinDelay() {
        // joinDelay falls back to 1 in the same way.
        return config.getInt("settings.joinDelay", 1);
    }

    public boolean isVipEnabled() {
        // VIP counts as on when either section exists, even an empty one; no flag is read.
        return config.contains("join.vip") || config.contains("quit.vip");
    }

    /**
     * Gets the config updater instance
     */
    public ConfigUpdater getConfigUpdater() {
        return configUpdater;
    }

    /**
     * Returns false for any failure, and callers only turn that into a warning. The name is
     * upper-cased first, so 'entity_player_levelup' is checked as ENTITY_PLAYER_LEVELUP.
     */
    private boolean validateSoundName(String soundName) {
        try {
            Sound.valueOf(soundName.toUpperCase());
            return true;
        } catch (IllegalArgumentException | IncompatibleClassChangeError e) {
            // IllegalArgumentException: Sound doesn't exist
            // IncompatibleClassChangeError: Server version compatibility issue
            plugin.logDebug("Sound validation failed for: " + soundName + " - " + e.getClass().getSimpleName());
            return false;
        } catch (Exception e) {
            // Catch any other unexpected errors
            plugin.logDebug("Unexpected error validating sound: " + soundName + " - " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return false;
        }
    }
}
