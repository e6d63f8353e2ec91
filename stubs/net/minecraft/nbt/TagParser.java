// Stand-in for Minecraft's TagParser: reads SNBT through adventure-nbt.
package net.minecraft.nbt;

import java.io.IOException;

import net.kyori.adventure.nbt.TagStringIO;

public final class TagParser {
    private TagParser() {
    }

    public static CompoundTag parseCompoundFully(String text) throws IOException {
        return new CompoundTag(TagStringIO.get().asCompound(text));
    }
}
