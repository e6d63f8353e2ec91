// Stand-in for Minecraft's SoundType: a block's break and place sounds and their pitch.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public record SoundType(float pitch, SoundEvent breakSound, SoundEvent placeSound) {
    public float getPitch() {
        return pitch;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }
}
