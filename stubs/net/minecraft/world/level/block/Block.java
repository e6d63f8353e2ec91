// Stand-in for Minecraft's Block: a named block whose sounds are named after it.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Names sounds after the block (minecraft:glass gives block.glass.break, pitch 1), whereas
 * Minecraft takes the SoundType from block properties.
 */
public class Block extends BlockBehaviour {
    private final String name;
    private final SoundType soundType;

    public Block(String name) {
        this.name = name;
        String sound = "block." + name.substring(name.indexOf(':') + 1);
        this.soundType = new SoundType(1.0f, new SoundEvent(sound + ".break"), new SoundEvent(sound + ".place"));
    }

    public String name() {
        return name;
    }

    public SoundType soundType() {
        return soundType;
    }

    public BlockState defaultBlockState() {
        return new BlockState(this, Map.of());
    }
}
