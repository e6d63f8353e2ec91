/*
 * Replay event tied to a single block, adding x, y and z after the base time and env. The write
 * order int x, short y, int z must match the reading constructor exactly, since the raw data
 * stream carries no field markers.
 */
package cat.bud.block_replay.code.replay;

import cat.bud.block_replay.code.stream.ReplayInputStream;

import java.io.DataOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public abstract class ReplayPosition extends Replay {
    public final int x;
    public final short y;
    public final int z;

    public ReplayPosition(byte env, int x, short y, int z) {
        super(env);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public ReplayPosition(@NotNull ReplayInputStream stream) throws IOException {
        super(stream);
        this.x = stream.readInt();
        this.y = stream.readShort();
        this.z = stream.readInt();
    }

    @Override
    public void saveTo(@NotNull DataOutputStream stream) throws IOException {
        super.saveTo(stream);
        stream.writeInt(x);
        stream.writeShort(y);
        stream.writeInt(z);
    }

    @Override
    public boolean contain(byte env, int x, int y, int z) {
        // A position matches only its own block in the same env; an event at (1,64,2) contains the
        // query (1,64,2) but not (1,65,2).
        return this.getEnv() == env
                && this.x == x && this.y == y && this.z == z
                ;
    }

    @Override
    public boolean overlaps(byte env, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Inclusive test, so a block on the edge counts.
        return this.getEnv() == env
                && minX <= x && x <= maxX
                && minY <= y && y <= maxY
                && minZ <= z && z <= maxZ
                ;
    }
}
