// Stand-in for Minecraft's NbtAccounter. Only the unlimited one is used, so it sets no cap.
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
