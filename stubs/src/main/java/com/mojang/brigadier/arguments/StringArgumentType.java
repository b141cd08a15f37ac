// Stand-in for Brigadier: a string argument; greedy, it takes the rest of the line.
package com.mojang.brigadier.arguments;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType();
    }

    @Override
    public String parse(String text) {
        return text;
    }
}
