/*
 * Base class of replay events: stamps each with its creation time and an env byte. It reads and
 * writes those two fields first, as an 8-byte long then one byte, so subclasses append their own
 * fields after them. Subclasses decide which positions an event covers.
 */
package cat.bud.block_replay.code.replay;

import cat.bud.block_replay.code.stream.ReplayInputStream;

import java.io.DataOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public abstract class Replay implements Comparable<Replay> {
    public final long time;
    public final byte env;

    public Replay(byte env) {
        this.time = System.currentTimeMillis();
        this.env = env;
    }

    public Replay(@NotNull ReplayInputStream stream) throws IOException {
        this.time = stream.readLong();
        this.env = stream.readByte();
    }

    public void saveTo(@NotNull DataOutputStream stream) throws IOException {
        stream.writeLong(time);
        stream.writeByte(env);
    }

    @Override
    public int compareTo(@NotNull Replay replay) {
        // The arguments are swapped so newer replays sort first: this.time 100 against another's
        // 200 gives 1, placing this one after it.
        return Long.compare(replay.time, this.time);
    }

    public byte getEnv() {
        return env;
    }

    /** Checks if the replay contains the given block position */
    public abstract boolean contain(byte env, int x, int y, int z);

    /** Checks if the replay overlaps the given area */
    public abstract boolean overlaps(byte env, int minX, int minY, int minZ, int maxX, int maxY, int maxZ);
}
