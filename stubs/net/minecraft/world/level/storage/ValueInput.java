// Stand-in for Minecraft's ValueInput: the data a block entity loads from.
package net.minecraft.world.level.storage;

public interface ValueInput {
}
