/*
 * Registers /extragreetings straight into the server's command map as a BukkitCommand subclass.
 * That subclass forwards both execution and tab completion to the ExtraGreetingsCommand given to
 * the constructor, so permission checks and replies stay in that handler.
 */
package me.bloodred.extragreetings.commands;

import java.util.List;

import me.bloodred.extragreetings.ExtraGreetings;

import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LegacyCommandRegistrar {

    private final ExtraGreetings plugin;
    private final ExtraGreetingsCommand commandHandler;

    public LegacyCommandRegistrar(ExtraGreetings plugin, ExtraGreetingsCommand commandHandler) {
        this.plugin = plugin;
        this.commandHandler = commandHandler;
    }

    public void registerCommands() {
        ExtraGreetingsBukkitCommand mainCommand = new ExtraGreetingsBukkitCommand();
        // "extragreetings" is the fallback prefix, so the command is also reachable as
        // extragreetings:extragreetings.
        plugin.getServer().getCommandMap().register("extragreetings", mainCommand);
    }

    private class ExtraGreetingsBukkitCommand extends BukkitCommand {

        public ExtraGreetingsBukkitCommand() {
            // The alias list is empty and no permission is set here; the admin check is left to
            // the handler.
            super("extragreetings",
                    "Main command for ExtraGreetings",
                    "/extragreetings [reload|help]",
                    List.of());
        }

        /**
         * Passes itself as the Command argument and returns the handler's result, which is always
         * true.
         */
        @Override
        public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
            // Delegate to the main CommandExecutor
            return commandHandler.onCommand(sender, this, commandLabel, args);
        }

        @Override
        public @Nullable List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
            // Delegate to the main TabCompleter
            return commandHandler.onTabComplete(sender, this, alias, args);
        }
    }
}
