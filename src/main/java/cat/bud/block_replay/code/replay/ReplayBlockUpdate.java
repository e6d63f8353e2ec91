/*
 * Block-update replay event; it adds nothing to ReplayBlock, so only its type tells it apart, and
 * both constructors forward their arguments unchanged to the parent.
 */
package cat.bud.block_replay.code.replay;

import cat.bud.block_replay.code.stream.ReplayInputStream;

import java.io.IOException;

import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

public final class ReplayBlockUpdate extends ReplayBlock {
    public ReplayBlockUpdate(
            byte env,
            int x,
            short y,
            int z,
            @NotNull BlockState blockState,
            byte @NotNull [] rawTileNbt) {
        super(env, x, y, z, blockState, rawTileNbt);
    }

    public ReplayBlockUpdate(@NotNull ReplayInputStream stream) throws IOException {
        super(stream);
    }
}
