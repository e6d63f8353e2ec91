// Stand-in for Brigadier's StringArgumentType, greedy form only: the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) {
        // Returns the text unchanged, where Brigadier parses from a StringReader.
        return word;
    }

    @Override
    public boolean isGreedy() {
        return true;
    }
}
