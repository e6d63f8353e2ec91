// Stand-in for Minecraft's NbtIo: reads a binary NBT compound (type byte, name, payload) through
// adventure-nbt.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.IOException;

import net.kyori.adventure.nbt.BinaryTagIO;

public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        return new CompoundTag(BinaryTagIO.unlimitedReader().read(input));
    }
}
