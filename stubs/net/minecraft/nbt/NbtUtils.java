// Stand-in for Minecraft's NbtUtils: a block state from {Name:"...",Properties:{...}}.
package net.minecraft.nbt;

import java.util.Map;
import java.util.TreeMap;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;
import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static BlockState readBlockState(Registry<Block> blocks, CompoundTag tag) {
        if (!tag.tag.keySet().contains("Name")) {
            return blocks.get("minecraft:air").defaultBlockState();
        }
        Map<String, String> properties = new TreeMap<>();
        for (Map.Entry<String, ? extends BinaryTag> e : tag.tag.getCompound("Properties")) {
            // Every string property is kept, while Minecraft keeps only those the block defines.
            if (e.getValue() instanceof StringBinaryTag value) {
                properties.put(e.getKey(), value.value());
            }
        }
        return new BlockState(blocks.get(tag.tag.getString("Name")), properties);
    }
}
