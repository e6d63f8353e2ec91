// Stand-in for Minecraft's Display entities. In the game, Mixin makes Display implement
// DisplayInvoker and Display.BlockDisplay implement BlockDisplayInvoker when it loads them; with
// no mixin engine here, the stand-ins declare those interfaces themselves.
package net.minecraft.world.entity;

import cat.bud.block_replay.code.mixin.BlockDisplayInvoker;
import cat.bud.block_replay.code.mixin.DisplayInvoker;

import net.minecraft.util.Brightness;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Display extends Entity implements DisplayInvoker {
    private Brightness brightnessOverride;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void blockReplay$setBrightnessOverride(Brightness brightness) {
        this.brightnessOverride = brightness;
    }

    @Override
    public String toString() {
        return super.toString() + (brightnessOverride != null ? " bright" : "");
    }

    public static class BlockDisplay extends Display implements BlockDisplayInvoker {
        private BlockState blockState;

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        @Override
        public void blockReplay$setBlockState(BlockState blockState) {
            this.blockState = blockState;
        }

        @Override
        public String toString() {
            return super.toString() + " showing " + blockState;
        }
    }
}
