// Stand-in for Minecraft's Blocks: the blocks the mod names.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    public static final Block AIR = BuiltInRegistries.BLOCK.get("minecraft:air");
    public static final Block GLASS = BuiltInRegistries.BLOCK.get("minecraft:glass");

    private Blocks() {
    }
}
