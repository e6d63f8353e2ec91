package cat.bud.block_replay.code.mixin;

import cat.bud.block_replay.code.ModMain;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockGrowthSuppressorMixin {
    // Cancels random tick for all blocks while replay is active. The state's randomTick is hooked,
    // not the block's, because blocks such as crops override that one without calling it.
    @Inject(method = "randomTick", at = @At("HEAD"), cancellable = true)
    private void blockReplay$cancelRandomTick(
        ServerLevel world,
        BlockPos pos,
        RandomSource random,
        CallbackInfo ci
    ) {
        // With no instance or no active replay, vanilla random ticks run unchanged.
        @Nullable ModMain instance = ModMain.getInstance();
        if (instance == null || !instance.isReplayActive()) {
            return;
        }

        // Cancelling at HEAD skips the whole random tick, so no block grows or changes on its own
        // during playback.
        ci.cancel();
    }
}
