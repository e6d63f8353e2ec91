// Stand-in for Minecraft's MobCategory, a parameter of the spawning that a mixin cancels.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE
}
