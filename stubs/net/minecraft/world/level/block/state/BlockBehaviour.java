// Stand-in for Minecraft's BlockBehaviour and its BlockStateBase, the target of
// BlockGrowthSuppressorMixin. The stand-in host runs no random ticks.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    public abstract static class BlockStateBase {
    }
}
