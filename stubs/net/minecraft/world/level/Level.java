// Stand-in for Minecraft's Level: the dimension keys and a level's dimension.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

/**
 * Holds only a dimension key, fixed at construction.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create("minecraft:overworld");
    public static final ResourceKey<Level> NETHER = ResourceKey.create("minecraft:the_nether");
    public static final ResourceKey<Level> END = ResourceKey.create("minecraft:the_end");

    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }
}
