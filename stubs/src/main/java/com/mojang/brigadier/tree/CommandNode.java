// Stand-in for Brigadier: a built node, literal when it has no argument type.
package com.mojang.brigadier.tree;

import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

/**
 * Brigadier splits nodes into an abstract CommandNode with literal and argument subclasses; here
 * one concrete class serves both, a null type marking a literal.
 */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final SuggestionProvider<S> suggestionProvider;
    private final List<CommandNode<S>> children;

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command,
                       SuggestionProvider<S> suggestionProvider, List<CommandNode<S>> children) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
        this.suggestionProvider = suggestionProvider;
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Command<S> getCommand() {
        return command;
    }

    public SuggestionProvider<S> getSuggestionProvider() {
        return suggestionProvider;
    }

    public List<CommandNode<S>> getChildren() {
        return children;
    }
}
