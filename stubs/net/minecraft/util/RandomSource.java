// Stand-in for Minecraft's RandomSource, a parameter of the random tick that a mixin cancels.
package net.minecraft.util;

public interface RandomSource {
}
