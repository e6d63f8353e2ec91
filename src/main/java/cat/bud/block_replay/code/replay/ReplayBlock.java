/*
 * Replay event for one block position that also carries a block state and the block entity's NBT
 * as raw bytes. Built directly, the state is held as given; read from a ReplayInputStream, it
 * comes from an int id passed with the stream table's parseValue to CompletableDelayed. tileNbt()
 * decodes the raw bytes again on each call.
 */
package cat.bud.block_replay.code.replay;

import cat.bud.block_replay.code.data.CompletableDelayed;
import cat.bud.block_replay.code.stream.ReplayInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ReplayBlock extends ReplayPosition {
    private final @NotNull Supplier<BlockState> blockState;
    protected final byte @NotNull [] rawTileNbt;

    // Constructor for a replay built from a known block state
    public ReplayBlock(
            byte env,
            int x,
            short y,
            int z,
            @NotNull BlockState blockState,
            byte @NotNull [] rawTileNbt) {
        super(env, x, y, z);
        this.blockState = () -> blockState;
        this.rawTileNbt = rawTileNbt;
    }

    // Constructor for reading; the block state is resolved lazily from the stream's table
    public ReplayBlock(@NotNull ReplayInputStream stream) throws IOException {
        super(stream);
        // Java evaluates arguments left to right, so the state id is read before the NBT length
        // below; the stream order is position, state id, length, then bytes.
        this.blockState = new CompletableDelayed<>(stream.readInt(), stream.table::parseValue);
        this.rawTileNbt = stream.readNBytes(stream.readInt());
    }

    public final @NotNull BlockState blockState() {
        return blockState.get();
    }

    public final byte @NotNull [] rawTileNbt() {
        return rawTileNbt;
    }

    @Override
    public void saveTo(@NotNull DataOutputStream stream) throws IOException {
        super.saveTo(stream);
        throw new UnsupportedOperationException("Write not supported");
    }

    public @Nullable CompoundTag tileNbt() {
        // An empty array means no block entity data and yields null; any parse failure is rethrown
        // unchecked.
        if (rawTileNbt.length == 0) return null;
        try (var in = new DataInputStream(new ByteArrayInputStream(rawTileNbt))) {
            return NbtIo.read(in, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
