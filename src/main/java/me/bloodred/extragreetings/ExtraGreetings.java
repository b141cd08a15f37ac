/*
 * Starts and stops the Bukkit/Paper plugin and owns the shared helper objects that other classes
 * reach through its getters and the static instance. On enable it prints a banner, builds the
 * managers, then loads the configuration before anything that reads it, such as custom
 * permissions, placeholders and the debug flag. It also detects PlaceholderAPI, registers the
 * listener, and registers commands through Paper's lifecycle API when present, or the legacy path
 * otherwise. Console output goes through one prefix and MiniMessage-style tags, and debug lines
 * print only while the debug flag is on. reload repeats the config-dependent steps at runtime, and
 * disable cleans up boss bars and saves first-join data.
 */
package me.bloodred.extragreetings;

import org.bstats.bukkit.Metrics;
import me.bloodred.extragreetings.commands.ExtraGreetingsCommand;
import me.bloodred.extragreetings.commands.LegacyCommandRegistrar;
import me.bloodred.extragreetings.commands.PaperCommandRegistrar;
import me.bloodred.extragreetings.config.ConfigManager;
import me.bloodred.extragreetings.listeners.PlayerEventListener;
import me.bloodred.extragreetings.managers.BossBarManager;
import me.bloodred.extragreetings.managers.CooldownManager;
import me.bloodred.extragreetings.managers.FirstJoinManager;
import me.bloodred.extragreetings.utils.PlaceholderUtils;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;

public class ExtraGreetings extends JavaPlugin {

    /**
     * MiniMessage-style tags rendered by sendRichMessage; prepended to every console line this
     * class sends.
     */
    private static final String PREFIX = "<gray>[<#FF00A8><bold>ExtraGreetings</bold></#FF00A8>]</gray> ";

    /**
     * Static handle assigned at the start of onEnable; getInstance returns null until then.
     */
    private static ExtraGreetings instance;
    private ConfigManager configManager;
    private BossBarManager bossBarManager;
    private CooldownManager cooldownManager;
    private FirstJoinManager firstJoinManager;
    private PlaceholderUtils placeholderUtils;
    private ExtraGreetingsCommand commandHandler;

    /**
     * Set only by checkPlaceholderAPI during enable; reload does not recheck it.
     */
    private boolean placeholderAPIEnabled = false;
    /**
     * Gates logDebug. It starts false, so debug calls made before the config is read print
     * nothing.
     */
    private boolean debugMode = false;

    @Override
    public void onEnable() {
        // Assigned before any other setup so getInstance already returns this plugin while the
        // managers below are built.
        instance = this;
        
        // Makes sure the plugin's data folder exists before the managers that receive this plugin
        // are constructed.
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }
        
        // Banner lines printed once at startup.
        String[] logo = {
            "\u2554\u2550\u2550\u2550\u2557\u2500\u2500\u2554\u2557\u2500\u2500\u2500\u2500\u2500\u2554\u2550\u2550\u2550\u2557\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2554\u2557",
            "\u2551\u2554\u2550\u2550\u255d\u2500\u2554\u255d\u255a\u2557\u2500\u2500\u2500\u2500\u2551\u2554\u2550\u2557\u2551\u2500\u2500\u2500\u2500\u2500\u2500\u2554\u255d\u255a\u2557",
            "\u2551\u255a\u2550\u2550\u2566\u2557\u2560\u2557\u2554\u256c\u2550\u2566\u2550\u2550\u2563\u2551\u2500\u255a\u256c\u2550\u2566\u2550\u2550\u2566\u2550\u2569\u2557\u2554\u256c\u2566\u2550\u2557\u2554\u2550\u2550\u2566\u2550\u2550\u2557",
            "\u2551\u2554\u2550\u2550\u2569\u256c\u256c\u2563\u2551\u2551\u2554\u2563\u2554\u2557\u2551\u2551\u2554\u2550\u2563\u2554\u2563\u2551\u2550\u2563\u2551\u2550\u2563\u2551\u2560\u2563\u2554\u2557\u2563\u2554\u2557\u2551\u2550\u2550\u2563",
            "\u2551\u255a\u2550\u2550\u2566\u256c\u256c\u2563\u255a\u2563\u2551\u2551\u2554\u2557\u2551\u255a\u2569\u2550\u2551\u2551\u2551\u2551\u2550\u2563\u2551\u2550\u2563\u255a\u2563\u2551\u2551\u2551\u2551\u255a\u255d\u2560\u2550\u2550\u2551",
            "\u255a\u2550\u2550\u2550\u2569\u255d\u255a\u2569\u2550\u2569\u255d\u255a\u255d\u255a\u2569\u2550\u2550\u2550\u2569\u255d\u255a\u2550\u2550\u2569\u2550\u2550\u2569\u2550\u2569\u2569\u255d\u255a\u2569\u2550\u2557\u2560\u2550\u2550\u255d",
            "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2554\u2550\u255d\u2551",
            "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u255a\u2550\u2550\u255d"
        };
        
        // Joins the lines with newlines; trim below drops the final trailing newline.
        String logoArt = "";
        for (String line : logo) {
            logoArt += line + "\n";
        }
        
        sendColoredMessage("Enabling ExtraGreetings!!!\n<#FF00A8><bold>" + logoArt.trim() + "</bold></#FF00A8>");

        // Managers are only constructed here. Loading the config comes afterwards, and everything
        // from that point on depends on that order.
        configManager = new ConfigManager(this);
        bossBarManager = new BossBarManager();
        cooldownManager = new CooldownManager();
        firstJoinManager = new FirstJoinManager(this);
        placeholderUtils = new PlaceholderUtils(this);

        // Must run before placeholder setup and permission registration, which both read the
        // loaded config, and it sets debugMode from settings.debug.
        loadConfiguration();

        placeholderUtils.initialize();

        checkPlaceholderAPI();

        registerPermissions();

        registerEvents();

        // Built before registerCommands because both registrars are handed this handler.
        commandHandler = new ExtraGreetingsCommand(this);
        registerCommands();

        initializeMetrics();

        sendColoredMessage("ExtraGreetings v" + getDescription().getVersion() + " has been enabled!");
        sendColoredMessage("PlaceholderAPI support: " + (placeholderAPIEnabled ? "Enabled" : "Disabled"));
    }

    @Override
    public void onDisable() {
        // Null checks cover a disable that follows an enable which failed before these fields were
        // assigned.
        if (bossBarManager != null) {
            bossBarManager.cleanup();
        }

        if (firstJoinManager != null) {
            firstJoinManager.saveData();
        }

        sendColoredMessage("ExtraGreetings has been disabled!");
    }

    private void loadConfiguration() {
        // Any failure is reported to the console and swallowed, so enabling carries on with
        // debugMode still false.
        try {
            configManager.loadConfig();

            FileConfiguration config = configManager.getConfig();
            debugMode = config.getBoolean("settings.debug", false);

            logDebug("Configuration loaded successfully");

        } catch (Exception e) {
            sendColoredMessage("<red>Failed to load configuration!</red>\n<#FF0000>" + e.toString());
        }
    }

    private void checkPlaceholderAPI() {
        // Only checks that a plugin with that name is known to the plugin manager; getPlugin
        // returns null otherwise.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            placeholderAPIEnabled = true;
            sendColoredMessage("PlaceholderAPI found! Placeholder support enabled.");
        } else {
            sendColoredMessage("PlaceholderAPI not found. Using built-in placeholders only.");
        }
    }

    private void registerEvents() {
        getServer().getPluginManager().registerEvents(new PlayerEventListener(this), this);
        logDebug("Event listeners registered");
    }

    private void registerPermissions() {
        // admin and bypass.cooldown default to server operators; vip, like every custom node
        // below, is granted to nobody unless assigned.
        getServer().getPluginManager().addPermission(
                new Permission("extragreetings.admin",
                        "Access to ExtraGreetings admin commands",
                        PermissionDefault.OP));

        getServer().getPluginManager().addPermission(
                new Permission("extragreetings.vip",
                        "VIP greeting permissions",
                        PermissionDefault.FALSE));

        getServer().getPluginManager().addPermission(
                new Permission("extragreetings.bypass.cooldown",
                        "Bypass greeting cooldown",
                        PermissionDefault.OP));

        registerCustomPermissions();

        logDebug("Permissions registered");
    }

    private void registerCustomPermissions() {
        FileConfiguration config = configManager.getConfig();
        // Without a customPermissions entry nothing extra is registered.
        if (!config.contains("customPermissions")) return;

        // Only the direct child keys of the section become permission nodes, each with default
        // FALSE.
        for (String permissionKey : config.getConfigurationSection("customPermissions").getKeys(false)) {
            try {
                // Bukkit's addPermission throws on a node that already exists. The check lets
                // reload call this again and add only newly configured keys.
                if (getServer().getPluginManager().getPermission(permissionKey) != null) {
                    logDebug("Custom permission already exists, skipping: " + permissionKey);
                    continue;
                }

                getServer().getPluginManager().addPermission(
                        new Permission(permissionKey,
                                "Custom greeting permission: " + permissionKey,
                                PermissionDefault.FALSE));

                logDebug("Registered custom permission: " + permissionKey);
            } catch (Exception e) {
                sendColoredMessage("<yellow>Failed to register custom permission: " + permissionKey + " - " + e.getMessage() + "</yellow>");
            }
        }
    }

    private void registerCommands() {
        // Paper's lifecycle API is detected by whether its event-type class can be loaded.
        boolean hasLifecycleAPI = false;
        try {
            Class.forName("io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType");
            hasLifecycleAPI = true;
        } catch (ClassNotFoundException e) {
            hasLifecycleAPI = false;
        }

        // Tries Paper first and falls back to legacy registration if it throws. If legacy also
        // fails, the plugin runs with no commands and logs a severe error.
        if (hasLifecycleAPI) {
            try {
                PaperCommandRegistrar paperCommandRegistrar = new PaperCommandRegistrar(this, commandHandler);
                paperCommandRegistrar.registerCommands();
                getServer().getConsoleSender().sendRichMessage(PREFIX + "<green>Commands registered using Paper Lifecycle API</green>");
            } catch (Exception e) {
                getServer().getConsoleSender().sendRichMessage(PREFIX + "<yellow>Paper Lifecycle API failed, falling back to Legacy command registration</yellow>");
                registerLegacyCommands();
            }
        } else {
            getServer().getConsoleSender().sendRichMessage(PREFIX + "<yellow>Paper Lifecycle API not available, using Legacy command registration</yellow>");
            registerLegacyCommands();
        }
    }

    private void registerLegacyCommands() {
        try {
            LegacyCommandRegistrar legacyCommandRegistrar = new LegacyCommandRegistrar(this, commandHandler);
            legacyCommandRegistrar.registerCommands();
            getServer().getConsoleSender().sendRichMessage(PREFIX + "<green>Commands registered using Legacy API</green>");
        } catch (Exception ex) {
            getServer().getConsoleSender().sendRichMessage(PREFIX + "<red>Failed to register commands with both APIs!</red>");
            // Reached only after both registration routes have been tried or the Paper one was
            // unavailable.
            getLogger().severe("Command registration failed: " + ex.getMessage());
        }
    }

    private void initializeMetrics() {
        try {
            // Passed as the bStats plugin id; a failure here is reported but does not affect the
            // rest of the plugin.
            int pluginId = 26490;
            new Metrics(this, pluginId);
            logDebug("Metrics initialized");
        } catch (Exception e) {
            sendColoredMessage("<red>Failed to initialize metrics!</red>\n<#FF0000>" + e.toString());
        }
    }

    /**
     * Refreshes Bukkit's cached config first, then the ConfigManager copy, and then re-applies the
     * config-dependent state in the same order as enable. A single try wraps every step, so an
     * exception skips everything after it, including the boss bar cleanup.
     */
    public void reload() {
        try {
            reloadConfig();
            configManager.loadConfig();

            FileConfiguration config = configManager.getConfig();
            debugMode = config.getBoolean("settings.debug", false);

            // Existing nodes are skipped, so only keys added since the last load are registered.
            registerCustomPermissions();

            placeholderUtils.reloadCustomPlaceholders();

            // Clears current boss bars so none from the old configuration remain.
            bossBarManager.cleanup();

            logDebug("Plugin reloaded successfully");

            sendColoredMessage("ExtraGreetings configuration reloaded!");
        } catch (Exception e) {
            sendColoredMessage("<red>Failed to reload plugin!</red>\n<#FF0000>" + e.toString());
        }
    }

    /**
     * Orange-wrapped console message, printed only while debugMode is true.
     */
    public void logDebug(String message) {
        if (debugMode) {
            getServer().getConsoleSender().sendRichMessage(PREFIX + "<#FFA500>" + message + "</#FFA500>");
        }
    }

    /**
     * Prefixes the text and sends it to the console, where tags in the message are rendered as
     * colours.
     */
    public void sendColoredMessage(String message) {
        getServer().getConsoleSender().sendRichMessage(PREFIX + message);
    }

    public String getPrefix() {
        return PREFIX;
    }

    public static ExtraGreetings getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public BossBarManager getBossBarManager() {
        return bossBarManager;
    }

    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }

    public FirstJoinManager getFirstJoinManager() {
        return firstJoinManager;
    }

    public PlaceholderUtils getPlaceholderUtils() {
        return placeholderUtils;
    }

    public boolean isPlaceholderAPIEnabled() {
        return placeholderAPIEnabled;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Runtime toggle only; the next reload overwrites it with settings.debug from the config.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
