/*
 * Mixin invoker exposing the block display's setBlockState; cast a BlockDisplay to this interface
 * to call it.
 */
package cat.bud.block_replay.code.mixin;

import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Display.BlockDisplay.class)
public interface BlockDisplayInvoker {
    @Invoker("setBlockState")
    void blockReplay$setBlockState(BlockState blockState);
}
