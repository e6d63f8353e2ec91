// Stand-in for Minecraft's LevelChunk, a parameter of the spawning that a mixin cancels.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
