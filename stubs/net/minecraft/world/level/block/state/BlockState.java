// Stand-in for Minecraft's BlockState: a block and its property values.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;

/**
 * isAir checks the name suffix, so minecraft:cave_air counts, whereas Minecraft reads an air flag
 * from block properties.
 */
public record BlockState(Block block, Map<String, String> properties) {
    public boolean isAir() {
        return block.name().endsWith(":air") || block.name().endsWith("_air");
    }

    public SoundType getSoundType() {
        return block.soundType();
    }

    @Override
    public String toString() {
        return block.name() + (properties.isEmpty() ? "" : properties.entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(",", "[", "]")));
    }
}
