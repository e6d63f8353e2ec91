// Stand-in for Minecraft's registries: entries by name ("minecraft:stone"), each made on first use,
// since the stand-in has no list of the game's blocks.
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class Registry<T> {
    private final Map<String, T> entries = new ConcurrentHashMap<>();
    private final Function<String, T> factory;

    public Registry(Function<String, T> factory) {
        this.factory = factory;
    }

    public T get(String name) {
        String id = name.contains(":") ? name : "minecraft:" + name;
        if (!id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Invalid resource location: " + name);
        }
        return entries.computeIfAbsent(id, factory);
    }
}
