// Stand-in for Brigadier: turns the text of an argument into its value.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    T parse(String text);
}
