/*
 * Adds nothing to ReplayArea, so serialization and the inclusive contain and overlap tests come
 * entirely from the parent.
 */
package cat.bud.block_replay.code.replay;

import cat.bud.block_replay.code.stream.ReplayInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/** An area of a chunk has been regenerated */
public final class ReplayChunkRegen extends ReplayArea {
    public ReplayChunkRegen(byte env, @NotNull Vector pos1, @NotNull Vector pos2) {
        super(env, pos1, pos2);
    }

    public ReplayChunkRegen(@NotNull ReplayInputStream stream) throws IOException {
        super(stream);
    }
}
