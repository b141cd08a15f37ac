// Stand-in for Paper's API: the registrar of Brigadier commands, and the stand-in server's
// dispatcher of them. A command is found by its root literal or an alias; literal children are
// tried before arguments, an argument takes the rest of the line (only greedy strings are stood
// in), and a node whose requirement fails is hidden from that sender.
package io.papermc.paper.command.brigadier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import org.bukkit.command.CommandSender;

public class Commands {
    private final Map<String, CommandNode<CommandSourceStack>> roots = new HashMap<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> argumentType) {
        return RequiredArgumentBuilder.argument(name, argumentType);
    }

    /**
     * The description is ignored and nothing is returned, whereas Paper's register returns the set
     * of labels it registered.
     */
    public void register(CommandNode<CommandSourceStack> node, String description, Collection<String> aliases) {
        roots.put(node.getName(), node);
        for (String alias : aliases) {
            roots.put(alias, node);
        }
    }

    /** Runs the line if it names a registered command that parses; false otherwise. */
    public boolean dispatch(CommandSender sender, String line) {
        CommandSourceStack source = () -> sender;
        String[] words = line.split(" ", 2);
        CommandNode<CommandSourceStack> root = roots.get(words[0].toLowerCase());
        if (root == null || !root.canUse(source)) {
            return false;
        }
        CommandContext<CommandSourceStack> context = new CommandContext<>(source, new HashMap<>());
        CommandNode<CommandSourceStack> node = parse(root, words.length > 1 ? words[1] : "", context);
        if (node == null) {
            return false;
        }
        node.getCommand().run(context);
        return true;
    }

    private CommandNode<CommandSourceStack> parse(CommandNode<CommandSourceStack> node, String rest, CommandContext<CommandSourceStack> context) {
        if (rest.isEmpty()) {
            return node.getCommand() != null ? node : null;
        }
        String[] words = rest.split(" ", 2);
        for (CommandNode<CommandSourceStack> child : sortedChildren(node, context.getSource())) {
            if (child.getType() == null && child.getName().equals(words[0])) {
                CommandNode<CommandSourceStack> found = parse(child, words.length > 1 ? words[1] : "", context);
                if (found != null) {
                    return found;
                }
            } else if (child.getType() != null && child.getCommand() != null) {
                context.getArguments().put(child.getName(), child.getType().parse(rest));
                return child;
            }
        }
        return null;
    }

    /** The completions of a partial line, or null when it names no command that this sender can use. */
    public List<String> complete(CommandSender sender, String line) {
        CommandSourceStack source = () -> sender;
        int start = line.indexOf(' ') + 1;
        CommandNode<CommandSourceStack> node = start > 0 ? roots.get(line.substring(0, start - 1).toLowerCase()) : null;
        if (node == null || !node.canUse(source)) {
            return null;
        }
        for (int end; (end = line.indexOf(' ', start)) >= 0; start = end + 1) {
            String word = line.substring(start, end);
            CommandNode<CommandSourceStack> literal = sortedChildren(node, source).stream()
                    .filter(child -> child.getType() == null && child.getName().equals(word)).findFirst().orElse(null);
            if (literal == null) {
                break;
            }
            node = literal;
        }
        Set<String> suggestions = new LinkedHashSet<>();
        String remaining = line.substring(start);
        for (CommandNode<CommandSourceStack> child : sortedChildren(node, source)) {
            // Literal names are matched here case-sensitively, whereas Brigadier suggests a
            // literal whenever it starts with the typed text in any case.
            if (child.getType() == null && child.getName().startsWith(remaining)) {
                suggestions.add(child.getName());
            } else if (child.getSuggestionProvider() != null) {
                suggestions.addAll(child.getSuggestionProvider().getSuggestions(new CommandContext<>(source, new HashMap<>()),
                        new SuggestionsBuilder(line, start)).join().getList());
            }
        }
        return new ArrayList<>(suggestions);
    }

    private static List<CommandNode<CommandSourceStack>> sortedChildren(CommandNode<CommandSourceStack> node, CommandSourceStack source) {
        return node.getChildren().stream().filter(child -> child.canUse(source))
                .sorted(Comparator.comparing(child -> child.getType() != null)).toList();
    }
}
