// Stand-in for Minecraft's BlockBehaviour, the target of BlockGrowthSuppressorMixin. The stand-in
// host runs no random ticks.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
}
