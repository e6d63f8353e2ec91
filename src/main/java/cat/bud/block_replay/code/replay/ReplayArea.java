/*
 * Replay event covering a box of blocks in one env, stored as two corner vectors normalized so
 * minVec holds the smaller coordinate on each axis. After the base fields the stream holds minVec
 * then maxVec, each as int x, short y and int z, and the reading constructor must consume them in
 * that same order. Containment and overlap tests include every face of the box.
 */
package cat.bud.block_replay.code.replay;

import cat.bud.block_replay.code.stream.ReplayInputStream;

import java.io.DataOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public abstract class ReplayArea extends Replay {
    public final @NotNull Vector minVec, maxVec;

    public ReplayArea(byte env, @NotNull Vector pos1, @NotNull Vector pos2) {
        super(env);
        // Corners may come in any order; each axis is sorted separately, e.g. (5,10,-3) and
        // (2,4,7) give min (2,4,-3) and max (5,10,7). The y result is cast back to short because
        // Math.min widens it to int.
        this.minVec = new Vector(Math.min(pos1.x, pos2.x),
                (short) Math.min(pos1.y, pos2.y),
                Math.min(pos1.z, pos2.z));
        this.maxVec = new Vector(Math.max(pos1.x, pos2.x),
                (short) Math.max(pos1.y, pos2.y),
                Math.max(pos1.z, pos2.z));
    }

    public ReplayArea(@NotNull ReplayInputStream stream) throws IOException {
        super(stream);

        this.minVec = new Vector(stream);
        this.maxVec = new Vector(stream);
    }

    @Override
    public void saveTo(@NotNull DataOutputStream stream) throws IOException {
        super.saveTo(stream);

        this.minVec.saveTo(stream);
        this.maxVec.saveTo(stream);
    }

    /** Block position with a short y coordinate */
    public static final class Vector {
        public final int x, z;
        public final short y;

        public Vector(int x, short y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public Vector(@NotNull ReplayInputStream stream) throws IOException {
            this.x = stream.readInt();
            this.y = stream.readShort();
            this.z = stream.readInt();
        }

        public void saveTo(@NotNull DataOutputStream stream) throws IOException {
            stream.writeInt(x);
            stream.writeShort(y);
            stream.writeInt(z);
        }

        /**
         * The y sum is cast to short, so it wraps past 32767 instead of failing.
         */
        public @NotNull Vector offset(int dx, short dy, int dz) {
            return new Vector(x + dx, (short) (y + dy), z + dz);
        }
    }

    public int minX() {
        return minVec.x;
    }

    public int minY() {
        return minVec.y;
    }

    public int minZ() {
        return minVec.z;
    }

    public int maxX() {
        return maxVec.x;
    }

    public int maxY() {
        return maxVec.y;
    }

    public int maxZ() {
        return maxVec.z;
    }

    @Override
    public boolean contain(byte env, int x, int y, int z) {
        return this.getEnv() == env
                && minX() <= x && x <= maxX()
                && minY() <= y && y <= maxY()
                && minZ() <= z && z <= maxZ()
                ;
    }

    /**
     * Boxes overlap only if their ranges meet on all three axes, e.g. x 0..5 against a query of
     * 5..9 passes since 0 <= 9 and 5 >= 5.
     */
    @Override
    public boolean overlaps(byte env, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Inclusive like contain, so boxes that share a row of blocks overlap.
        return this.getEnv() == env
                && minX() <= maxX && maxX() >= minX
                && minY() <= maxY && maxY() >= minY
                && minZ() <= maxZ && maxZ() >= minZ
                ;
    }
}
