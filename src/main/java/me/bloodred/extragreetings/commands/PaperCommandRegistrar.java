/*
 * Registers the extragreetings command and its eg alias through Paper's lifecycle COMMANDS event.
 * It builds a Brigadier tree whose every branch forwards to ExtraGreetingsCommand with
 * Bukkit-style arguments. The root, a reload literal and a greedy catch-all argument each carry
 * the extragreetings.admin permission check. Every branch passes null for the Command object and
 * returns 1 whatever the handler did.
 */
package me.bloodred.extragreetings.commands;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.List;

import me.bloodred.extragreetings.ExtraGreetings;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/**
 * Handles command registration using Paper's lifecycle event API
 */
public class PaperCommandRegistrar {

    private final ExtraGreetings plugin;
    private final ExtraGreetingsCommand commandHandler;

    public PaperCommandRegistrar(ExtraGreetings plugin, ExtraGreetingsCommand commandHandler) {
        this.plugin = plugin;
        this.commandHandler = commandHandler;
    }

    /**
     * Register commands using Paper's lifecycle events
     */
    public void registerCommands() {
        // Get the lifecycle event manager from the plugin
        LifecycleEventManager<Plugin> manager = plugin.getLifecycleManager();

        // The tree is built inside this handler, so no command exists until Paper fires the
        // COMMANDS event after registerCommands has attached the handler.
        manager.registerEventHandler(LifecycleEvents.COMMANDS, event -> {
            var commands = event.registrar();

            // Build the command structure
            LiteralArgumentBuilder<CommandSourceStack> command = Commands.literal("extragreetings")
                .requires(source -> source.getSender().hasPermission("extragreetings.admin"))

                // Handle base command (no subcommand)
                .executes(ctx -> {
                    CommandSender sender = ctx.getSource().getSender();
                    // A bare command is handed over as an empty argument array, the same shape a
                    // Bukkit executor gets for a command typed with no words.
                    commandHandler.onCommand(sender, null, "extragreetings", new String[0]);
                    return 1;
                })

                // Handle reload subcommand
                .then(Commands.literal("reload")
                    .requires(source -> source.getSender().hasPermission("extragreetings.admin"))
                    .executes(ctx -> {
                        CommandSender sender = ctx.getSource().getSender();
                        commandHandler.onCommand(sender, null, "extragreetings", new String[]{"reload"});
                        return 1;
                    })
                )

                // Handle every other subcommand: the rest of the line is passed on word by word,
                // and Tab completes its last word from the handler's suggestions
                .then(Commands.argument("args", StringArgumentType.greedyString())
                    .executes(ctx -> {
                        CommandSender sender = ctx.getSource().getSender();
                        // Splitting on single spaces turns 'set join hi' into three words;
                        // trailing spaces vanish, while a double space yields an empty word
                        // between the two.
                        commandHandler.onCommand(sender, null, "extragreetings", ctx.getArgument("args", String.class).split(" "));
                        return 1;
                    })
                    .suggests((ctx, builder) -> {
                        String typed = builder.getRemaining();
                        // The offset starts just after the last space, so a suggestion replaces
                        // only the word being typed: for 'set jo' the offset is the argument start
                        // plus 4, and with no space it is the start itself.
                        SuggestionsBuilder lastWord = builder.createOffset(builder.getStart() + typed.lastIndexOf(' ') + 1);
                        // The -1 limit keeps a trailing empty word, so 'set ' reaches the handler
                        // as ['set', ''] and it can tell that a new word has begun.
                        commandHandler.onTabComplete(ctx.getSource().getSender(), null, "extragreetings", typed.split(" ", -1))
                            .forEach(lastWord::suggest);
                        return lastWord.buildFuture();
                    })
                );

            // Register the command with alias via event.registrar()
            commands.register(
                command.build(),
                "Manage ExtraGreetings",
                List.of("eg")
            );
        });
    }
}
