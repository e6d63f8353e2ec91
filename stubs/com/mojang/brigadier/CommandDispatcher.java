// Stand-in for Brigadier's CommandDispatcher: holds the registered trees and parses a typed line
// against them, word by word; a greedy argument takes the rest of the line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        int pos = 0;
        while (pos < input.length()) {
            int end = input.indexOf(' ', pos);
            if (end < 0) {
                end = input.length();
            }
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            // This stub takes the first child in registration order that accepts the word.
            // Brigadier instead gathers every branch that parses and picks the best one.
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                if (!child.getRequirement().test(source)) {
                    continue;
                }
                int stop = child.isGreedy() ? input.length() : end;
                try {
                    if (child.accept(input.substring(pos, stop), arguments)) {
                        next = child;
                        end = stop;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
            if (next == null) {
                throw error != null ? error : unknown(input, pos);
            }
            node = next;
            pos = Math.min(end + 1, input.length());
        }
        if (node.getCommand() == null) {
            throw unknown(input, pos);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private static CommandSyntaxException unknown(String input, int pos) {
        return new CommandSyntaxException("Unknown or incomplete command at position " + pos + ": " + input.substring(0, pos) + "<--[HERE]");
    }
}
