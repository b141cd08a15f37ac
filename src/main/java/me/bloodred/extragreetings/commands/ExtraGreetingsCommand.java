/*
 * Handles the /extragreetings admin command and its tab completion. onCommand checks the admin
 * permission, then routes the lowercased first argument to one handler per subcommand, and shows
 * the help listing when there is no argument or an unknown one. Handlers read and change plugin
 * state through the plugin's managers and configuration. They report back either through
 * sendFormattedResponse, which frames several lines, or through the single-line success, error and
 * info helpers. The test and permissions handlers share getHighestPriorityCustomPermission to
 * decide which customPermissions entry applies to a player, and test replays greeting effects
 * through GreetingUtils after a scheduled delay.
 */
package me.bloodred.extragreetings.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.bloodred.extragreetings.ExtraGreetings;
import me.bloodred.extragreetings.utils.GreetingUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance serves both as the executor and as the tab completer, and LegacyCommandRegistrar
 * forwards to it as well, so all entry points share the same checks and replies.
 */
public class ExtraGreetingsCommand implements CommandExecutor, TabCompleter {

    private final ExtraGreetings plugin;
    private final MiniMessage miniMessage;

    /**
     * Shared name component used both in the framed header and in every single-line message
     * prefix; it holds no per-instance state, so it is built once.
     */
    private static final Component PLUGIN_NAME_FORMATTED = Component.text("ExtraGreetings")
            .color(TextColor.color(0xFF00A8))
            .decorate(TextDecoration.BOLD);
    /**
     * Sent before and after the header, after an optional title, and once more to close every
     * framed response.
     */
    private static final Component SEPARATOR = Component.text("---------------------------------")
            .color(NamedTextColor.GRAY);

    public ExtraGreetingsCommand(ExtraGreetings plugin) {
        this.plugin = plugin;
        this.miniMessage = MiniMessage.miniMessage();
    }

    /**
     * Always returns true, so Bukkit never prints the command's own usage text; every bad input is
     * answered by this class's messages instead. The admin check runs before anything else,
     * including help, so a sender without it only ever sees the permission error.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!sender.hasPermission("extragreetings.admin")) {
            sendErrorMessage(sender, "You don't have permission to use this command!");
            return true;
        }

        if (args.length == 0) {
            sendHelpMessage(sender);
            return true;
        }

        // Only the first argument is lowercased here; each handler lowercases its own second
        // argument, so "RELOAD" and "debug ON" are both accepted.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "reload":
                handleReload(sender);
                break;
            case "info":
                handleInfo(sender);
                break;
            case "debug":
                handleDebug(sender, args);
                break;
            case "stats":
                handleStats(sender);
                break;
            case "reset":
                handleReset(sender, args);
                break;
            case "test":
                handleTest(sender, args);
                break;
            case "update":
                handleUpdate(sender);
                break;
            case "permissions":
                handlePermissions(sender, args);
                break;
            // Unknown subcommands such as "/extragreetings foo" get the same help listing as a
            // bare command.
            default:
                sendHelpMessage(sender);
                break;
        }

        return true;
    }

    /**
     * Sends one message per line in a fixed order: separator, header with the version from the
     * plugin description, separator, optional title and its separator, each content line, and a
     * closing separator. Example: a title with three content lines gives nine messages; without a
     * title, seven. contentLines must not be null, but an empty list still produces the frame.
     */
    private void sendFormattedResponse(CommandSender sender, String title, List<Component> contentLines, NamedTextColor titleColor) {
        sender.sendMessage(SEPARATOR);
        Component commandPrefix = Component.text("[").color(NamedTextColor.GRAY)
                .append(PLUGIN_NAME_FORMATTED)
                .append(Component.text("] ").color(NamedTextColor.GRAY))
                .append(Component.text("(v" + plugin.getDescription().getVersion() + ")").color(NamedTextColor.GRAY));
        sender.sendMessage(commandPrefix);
        sender.sendMessage(SEPARATOR);

        // A null or empty title skips both the title line and the separator that follows it.
        if (title != null && !title.isEmpty()) {
            Component titleComponent = Component.text(title).color(titleColor).decorate(TextDecoration.BOLD);
            sender.sendMessage(titleComponent);
            sender.sendMessage(SEPARATOR);
        }

        for (Component line : contentLines) {
            sender.sendMessage(line);
        }

        sender.sendMessage(SEPARATOR);
    }

    private void sendHelpMessage(CommandSender sender) {
        // The lines are fixed, and their order is the order the sender reads them; there is no
        // entry for "help" because any unknown word already shows this listing.
        List<Component> helpLines = Arrays.asList(
                Component.text("/extragreetings reload").color(NamedTextColor.DARK_GREEN)
                        .append(Component.text(" - ").color(NamedTextColor.GRAY))
                        .append(Component.text("Reload the configuration").color(NamedTextColor.GRAY)),

                Component.text("/extragreetings info").color(NamedTextColor.DARK_GREEN)
                        .append(Component.text(" - ").color(NamedTextColor.GRAY))
                        .append(Component.text("Show plugin information").color(NamedTextColor.GRAY)),

                Component.text("/extragreetings stats").color(NamedTextColor.DARK_GREEN)
                        .append(Component.text(" - ").color(NamedTextColor.GRAY))
                        .append(Component.text("Show plugin statistics").color(NamedTextColor.GRAY)),

                Component.text("/extragreetings debug [on/off]").color(NamedTextColor.DARK_GREEN)
                        .append(Component.text(" - ").color(NamedTextColor.GRAY))
                        .append(Component.text("Toggle debug mode").color(NamedTextColor.GRAY)),

                Component.text("/extragreetings reset [data/cooldowns]").color(NamedTextColor.DARK_GREEN)
                        .append(Component.text(" - ").color(NamedTextColor.GRAY))
                        .append(Component.text("Reset plugin data").color(NamedTextColor.GRAY)),

                Component.text("/extragreetings test [join/quit]").color(NamedTextColor.DARK_GREEN)
                        .append(Component.text(" - ").color(NamedTextColor.GRAY))
                        .append(Component.text("Test greetings (players only)").color(NamedTextColor.GRAY)),

                Component.text("/extragreetings update").color(NamedTextColor.DARK_GREEN)
                        .append(Component.text(" - ").color(NamedTextColor.GRAY))
                        .append(Component.text("Update configuration to latest version").color(NamedTextColor.GRAY)),

                Component.text("/extragreetings permissions [player]").color(NamedTextColor.DARK_GREEN)
                        .append(Component.text(" - ").color(NamedTextColor.GRAY))
                        .append(Component.text("Show custom permissions for player").color(NamedTextColor.GRAY))
        );
        sendFormattedResponse(sender, "Command Help", helpLines, NamedTextColor.DARK_PURPLE);
    }

    /**
     * Any exception thrown by plugin.reload() is caught and its message is shown to the sender;
     * the success frame is sent only if reload returns normally.
     */
    private void handleReload(CommandSender sender) {
        try {
            plugin.reload();
            List<Component> lines = Arrays.asList(
                    Component.text("ExtraGreetings configuration reloaded successfully!").color(NamedTextColor.GREEN)
            );
            sendFormattedResponse(sender, "Reload", lines, NamedTextColor.GREEN);
        } catch (Exception e) {
            sendErrorMessage(sender, "Failed to reload configuration: " + e.getMessage());
        }
    }

    /**
     * Every value is read at call time, so the listing reflects the current configuration and
     * plugin state; booleans go through formatStatusText.
     */
    private void handleInfo(CommandSender sender) {
        List<Component> infoLines = Arrays.asList(
                Component.text("Author: ").color(NamedTextColor.AQUA)
                        .append(Component.text("Quillfeather").color(NamedTextColor.WHITE)),

                Component.text("Join greetings: ").color(NamedTextColor.AQUA)
                        .append(formatStatusText(plugin.getConfigManager().isJoinEnabled())),

                Component.text("Quit greetings: ").color(NamedTextColor.AQUA)
                        .append(formatStatusText(plugin.getConfigManager().isQuitEnabled())),

                Component.text("PlaceholderAPI: ").color(NamedTextColor.AQUA)
                        .append(formatStatusText(plugin.isPlaceholderAPIEnabled())),

                Component.text("Debug mode: ").color(NamedTextColor.AQUA)
                        .append(formatStatusText(plugin.isDebugMode())),

                Component.text("Cooldown: ").color(NamedTextColor.AQUA)
                        .append(Component.text(plugin.getConfigManager().getCooldownSeconds() + " seconds").color(NamedTextColor.WHITE))
        );
        sendFormattedResponse(sender, "Plugin Information", infoLines, NamedTextColor.BLUE);
    }

    private void handleStats(CommandSender sender) {
        // The three counts are taken once before the lines are built, and each is rendered as a
        // number by Component.text(int).
        int joinedPlayers = plugin.getFirstJoinManager().getJoinedPlayerCount();
        int activeCooldowns = plugin.getCooldownManager().getActiveCooldownCount();
        int activeBossBars = plugin.getBossBarManager().getActiveBossBarCount();

        List<Component> statsLines = Arrays.asList(
                Component.text("Players who have joined: ").color(NamedTextColor.AQUA)
                        .append(Component.text(joinedPlayers).color(NamedTextColor.WHITE)),

                Component.text("Active cooldowns: ").color(NamedTextColor.AQUA)
                        .append(Component.text(activeCooldowns).color(NamedTextColor.WHITE)),

                Component.text("Active boss bars: ").color(NamedTextColor.AQUA)
                        .append(Component.text(activeBossBars).color(NamedTextColor.WHITE))
        );
        sendFormattedResponse(sender, "Statistics", statsLines, NamedTextColor.DARK_GREEN);
    }

    /**
     * Without a second argument the method only reports plugin.isDebugMode(). "on"/"true" and
     * "off"/"false" are accepted in any case and write settings.debug to the configuration; any
     * other word gets the usage error.
     */
    private void handleDebug(CommandSender sender, String[] args) {
        if (args.length < 2) {
            List<Component> lines = Arrays.asList(
                    Component.text("Debug mode is currently: ").color(NamedTextColor.AQUA)
                            .append(formatStatusText(plugin.isDebugMode()))
            );
            sendFormattedResponse(sender, "Debug Status", lines, NamedTextColor.YELLOW);
            return;
        }

        String action = args[1].toLowerCase();
        if (action.equals("on") || action.equals("true")) {
            // The value is set before saveConfig so the saved file carries it.
            plugin.getConfigManager().getConfig().set("settings.debug", true);
            plugin.getConfigManager().saveConfig();
            plugin.setDebugMode(true);
            sendSuccessMessage(sender, "Debug mode enabled!");
        } else if (action.equals("off") || action.equals("false")) {
            plugin.getConfigManager().getConfig().set("settings.debug", false);
            plugin.getConfigManager().saveConfig();
            plugin.setDebugMode(false);
            sendSuccessMessage(sender, "Debug mode disabled!");
        } else {
            sendErrorMessage(sender, "Usage: /extragreetings debug [on/off]");
        }
    }

    /**
     * A missing second argument and an unrecognized one give the same usage error; "data" goes to
     * the FirstJoinManager and "cooldowns" to the CooldownManager.
     */
    private void handleReset(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sendErrorMessage(sender, "Usage: /extragreetings reset [data/cooldowns]");
            return;
        }

        String resetType = args[1].toLowerCase();

        switch (resetType) {
            case "data":
                plugin.getFirstJoinManager().clearAllData();
                sendSuccessMessage(sender, "All player data has been reset!");
                break;
            case "cooldowns":
                plugin.getCooldownManager().clearAllCooldowns();
                sendSuccessMessage(sender, "All cooldowns have been cleared!");
                break;
            default:
                sendErrorMessage(sender, "Usage: /extragreetings reset [data/cooldowns]");
                break;
        }
    }

    private void handleTest(CommandSender sender, String[] args) {
        // The player check comes before the argument check, so the console gets the players-only
        // error even when it gives no test type.
        if (!(sender instanceof Player)) {
            sendErrorMessage(sender, "This command can only be used by players!");
            return;
        }

        Player player = (Player) sender;

        if (args.length < 2) {
            sendErrorMessage(sender, "Usage: /extragreetings test [join/quit]");
            return;
        }

        String testType = args[1].toLowerCase();

        switch (testType) {
            case "join":
                plugin.logDebug("Testing join greeting for " + player.getName());
                sendInfoMessage(sender, "Testing join greeting...");

                // The first-time flag is the negation of FirstJoinManager.hasJoinedBefore for the
                // sender's UUID.
                boolean isFirstTime = !plugin.getFirstJoinManager().hasJoinedBefore(player.getUniqueId());
                // VIP needs both the extragreetings.vip permission and the VIP switch in the
                // configuration; either one alone falls through to the first-time and recurring
                // paths.
                boolean isVip = player.hasPermission("extragreetings.vip") && plugin.getConfigManager().isVipEnabled();

                // The path is chosen in this order: custom permission, then VIP, then first-time,
                // then recurring. Only the custom path splits into first-time and recurring.
                // Example: a returning player holding both extragreetings.vip and a custom key
                // "mod" gets customPermissions.mod.join.recurring, and VIP is ignored.
                String customPermission = getHighestPriorityCustomPermission(player);
                // Every branch below assigns configPath exactly once, which keeps it effectively
                // final so the delayed task can capture it.
                String configPath;

                if (customPermission != null) {
                    String baseConfigPath = "customPermissions." + customPermission + ".join";
                    if (isFirstTime) {
                        configPath = baseConfigPath + ".firstTime";
                        sendInfoMessage(sender, "Triggering custom permission (" + customPermission + ") first-time join greeting...");
                    } else {
                        configPath = baseConfigPath + ".recurring";
                        sendInfoMessage(sender, "Triggering custom permission (" + customPermission + ") recurring join greeting...");
                    }
                } else if (isVip) {
                    configPath = "join.vip";
                    sendInfoMessage(sender, "Triggering VIP join greeting...");
                } else if (isFirstTime) {
                    configPath = "join.firstTime";
                    sendInfoMessage(sender, "Triggering first-time join greeting...");
                } else {
                    configPath = "join.recurring";
                    sendInfoMessage(sender, "Triggering recurring join greeting...");
                }

                // The effects run 20 ticks later on the player's own scheduler, using a
                // GreetingUtils created inside the task. The steps go title, action bar, boss bar,
                // particles, sound, chat, then commands. An exception in any step skips the ones
                // after it and is reported through plugin.sendColoredMessage, not to the sender.
                player.getScheduler().runDelayed(plugin, task -> {
                    try {
                        GreetingUtils greetingUtils = new GreetingUtils(plugin);
                        greetingUtils.sendTitle(player, configPath);
                        greetingUtils.sendActionBar(player, configPath);
                        greetingUtils.createBossBar(player, configPath);
                        greetingUtils.spawnParticles(player, configPath);
                        greetingUtils.playSound(player, configPath);
                        greetingUtils.sendChatMessage(player, configPath);
                        greetingUtils.executeCommands(player, configPath);
                        plugin.logDebug("Test join greeting executed successfully for " + player.getName());
                    } catch (Exception e) {
                        plugin.sendColoredMessage("<red>Error executing test join greeting: " + e.getMessage() + "</red>");
                    }
                }, null, 20L);
                break;

            case "quit":
                plugin.logDebug("Testing quit greeting for " + player.getName());
                sendInfoMessage(sender, "Testing quit greeting...");

                // Quit has no first-time distinction; the order is custom permission, then VIP,
                // then quit.regular.
                boolean isVipQuit = player.hasPermission("extragreetings.vip") && plugin.getConfigManager().isVipEnabled();

                String customPermissionQuit = getHighestPriorityCustomPermission(player);
                String quitConfigPath;

                if (customPermissionQuit != null) {
                    quitConfigPath = "customPermissions." + customPermissionQuit + ".quit";
                    sendInfoMessage(sender, "Triggering custom permission (" + customPermissionQuit + ") quit greeting...");
                } else if (isVipQuit) {
                    quitConfigPath = "quit.vip";
                    sendInfoMessage(sender, "Triggering VIP quit greeting...");
                } else {
                    quitConfigPath = "quit.regular";
                    sendInfoMessage(sender, "Triggering regular quit greeting...");
                }

                // The quit replay uses only particles, sound, chat and commands, with no title,
                // action bar or boss bar. It has the same 20-tick delay and error handling as the
                // join replay.
                player.getScheduler().runDelayed(plugin, task -> {
                    try {
                        GreetingUtils greetingUtils = new GreetingUtils(plugin);
                        greetingUtils.spawnParticles(player, quitConfigPath);
                        greetingUtils.playSound(player, quitConfigPath);
                        greetingUtils.sendChatMessage(player, quitConfigPath);
                        greetingUtils.executeCommands(player, quitConfigPath);
                        plugin.logDebug("Test quit greeting executed successfully for " + player.getName());
                    } catch (Exception e) {
                        plugin.sendColoredMessage("<red>Error executing test quit greeting: " + e.getMessage() + "</red>");
                    }
                }, null, 20L);
                break;

            default:
                sendErrorMessage(sender, "Usage: /extragreetings test [join/quit]");
                break;
        }
    }

    private void handleUpdate(CommandSender sender) {
        try {
            // The progress message is sent before update() runs. A false return is reported as
            // already up to date, and an exception message goes both to the sender and to the
            // debug log.
            sendInfoMessage(sender, "Updating configuration...");
            boolean wasUpdated = plugin.getConfigManager().getConfigUpdater().update();

            if (wasUpdated) {
                sendSuccessMessage(sender, "Configuration updated successfully!");
            } else {
                sendInfoMessage(sender, "Configuration is already up to date.");
            }
        } catch (Exception e) {
            sendErrorMessage(sender, "Failed to update config: " + e.getMessage());
            plugin.logDebug("Config update error: " + e.getMessage());
        }
    }

    /**
     * The target is the online player named in args[1]. Without that argument it is the sender if
     * the sender is a player; the console then gets a usage error. A name that getPlayer cannot
     * resolve ends the command with a not-found error.
     */
    private void handlePermissions(CommandSender sender, String[] args) {
        Player targetPlayer = null;

        if (args.length > 1) {
            targetPlayer = plugin.getServer().getPlayer(args[1]);
            if (targetPlayer == null) {
                sendErrorMessage(sender, "Player '" + args[1] + "' not found or not online!");
                return;
            }
        } else if (sender instanceof Player) {
            targetPlayer = (Player) sender;
        } else {
            sendErrorMessage(sender, "Usage: /extragreetings permissions <player>");
            return;
        }

        List<Component> permissionLines = new ArrayList<>();

        // When the configuration has no customPermissions entry, the reply has only this one line.
        if (!plugin.getConfigManager().getConfig().contains("customPermissions")) {
            permissionLines.add(Component.text("No custom permissions configured.").color(NamedTextColor.GRAY));
        } else {
            // This is the same selection the test subcommand uses, so it shows which custom path a
            // test join or quit would take for this player.
            String highestPermission = getHighestPriorityCustomPermission(targetPlayer);

            if (highestPermission != null) {
                int priority = plugin.getConfigManager().getConfig().getInt("customPermissions." + highestPermission + ".priority", 0);
                permissionLines.add(
                        Component.text("Active permission: ").color(NamedTextColor.AQUA)
                                .append(Component.text(highestPermission).color(NamedTextColor.GREEN))
                                .append(Component.text(" (priority: " + priority + ")").color(NamedTextColor.GRAY))
                );
            } else {
                permissionLines.add(Component.text("No custom permissions found for this player.").color(NamedTextColor.GRAY));
            }

            // An empty component serves as a blank spacer line between the active entry and the
            // full list.
            permissionLines.add(Component.text("").color(NamedTextColor.WHITE));
            permissionLines.add(Component.text("All custom permissions:").color(NamedTextColor.YELLOW));

            // getKeys(false) returns only the direct children of customPermissions. Each key is
            // both the configuration name and the permission node checked on the player. Example:
            // a held key "vip" with priority 5 is shown as green "• vip (priority: 5) ✓".
            for (String permissionKey : plugin.getConfigManager().getConfig().getConfigurationSection("customPermissions").getKeys(false)) {
                boolean hasPermission = targetPlayer.hasPermission(permissionKey);
                int priority = plugin.getConfigManager().getConfig().getInt("customPermissions." + permissionKey + ".priority", 0);

                Component permissionLine = Component.text("• " + permissionKey)
                        .color(hasPermission ? NamedTextColor.GREEN : NamedTextColor.RED)
                        .append(Component.text(" (priority: " + priority + ")").color(NamedTextColor.GRAY));

                if (hasPermission) {
                    permissionLine = permissionLine.append(Component.text(" ✓").color(NamedTextColor.GREEN));
                } else {
                    permissionLine = permissionLine.append(Component.text(" ✗").color(NamedTextColor.RED));
                }

                permissionLines.add(permissionLine);
            }
        }

        sendFormattedResponse(sender, "Custom Permissions for " + targetPlayer.getName(), permissionLines, NamedTextColor.BLUE);
    }

    /**
     * Treats each direct key under customPermissions as a permission node and returns the held key
     * with the largest priority, where a missing priority counts as 0. Starting from -1 lets any
     * held key with priority 0 or more win. Because the comparison is strict, a tie keeps the key
     * that came first in iteration order, and keys with a priority below 0 are never returned.
     * Example: holding a(3), b(7) and c(7) returns b. The result is null when the section is
     * absent or no key is held.
     */
    private String getHighestPriorityCustomPermission(Player player) {
        if (!plugin.getConfigManager().getConfig().contains("customPermissions")) {
            return null;
        }

        String highestPermission = null;
        int highestPriority = -1;

        for (String permissionKey : plugin.getConfigManager().getConfig().getConfigurationSection("customPermissions").getKeys(false)) {
            if (player.hasPermission(permissionKey)) {
                int priority = plugin.getConfigManager().getConfig().getInt("customPermissions." + permissionKey + ".priority", 0);
                if (priority > highestPriority) {
                    highestPriority = priority;
                    highestPermission = permissionKey;
                }
            }
        }

        return highestPermission;
    }

    /**
     * Non-admins get no suggestions, which matches the gate in onCommand. The first argument gets
     * the full subcommand list, and only the second argument of debug, reset, test and permissions
     * gets specific suggestions. Everything else, including reload, info and stats, falls through
     * to the empty list at the end.
     */
    @Override
    @Nullable
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        if (!sender.hasPermission("extragreetings.admin")) {
            return new ArrayList<>();
        }

        if (args.length == 1) {
            return Arrays.asList("reload", "info", "stats", "debug", "reset", "test", "update", "permissions");
        }

        if (args.length == 2) {
            switch (args[0].toLowerCase()) {
                case "debug":
                    // Only "on" and "off" are suggested, although handleDebug also accepts "true"
                    // and "false".
                    return Arrays.asList("on", "off");
                case "reset":
                    return Arrays.asList("data", "cooldowns");
                case "test":
                    return Arrays.asList("join", "quit");
                case "update":
                    // update takes no argument, so nothing is suggested for it.
                    return Arrays.asList();
                case "permissions":
                    // Player names are collected from the online players at the moment of
                    // completion.
                    List<String> playerNames = new ArrayList<>();
                    for (Player player : plugin.getServer().getOnlinePlayers()) {
                        playerNames.add(player.getName());
                    }
                    return playerNames;
            }
        }

        return new ArrayList<>();
    }

    /**
     * The success, error and info helpers build the same bracketed name prefix and differ only in
     * message color: green here, red for errors, yellow for info.
     */
    private void sendSuccessMessage(CommandSender sender, String message) {
        Component msg = Component.text("[").color(NamedTextColor.GRAY)
                .append(PLUGIN_NAME_FORMATTED)
                .append(Component.text("] ").color(NamedTextColor.GRAY))
                .append(Component.text(message).color(NamedTextColor.GREEN));
        sender.sendMessage(msg);
    }

    private void sendErrorMessage(CommandSender sender, String message) {
        Component msg = Component.text("[").color(NamedTextColor.GRAY)
                .append(PLUGIN_NAME_FORMATTED)
                .append(Component.text("] ").color(NamedTextColor.GRAY))
                .append(Component.text(message).color(NamedTextColor.RED));
        sender.sendMessage(msg);
    }

    private void sendInfoMessage(CommandSender sender, String message) {
        Component msg = Component.text("[").color(NamedTextColor.GRAY)
                .append(PLUGIN_NAME_FORMATTED)
                .append(Component.text("] ").color(NamedTextColor.GRAY))
                .append(Component.text(message).color(NamedTextColor.YELLOW));
        sender.sendMessage(msg);
    }

    /**
     * true renders as green "Enabled" and false as red "Disabled".
     */
    private Component formatStatusText(boolean enabled) {
        return Component.text(enabled ? "Enabled" : "Disabled")
                .color(enabled ? NamedTextColor.GREEN : NamedTextColor.RED);
    }
}
