// Stand-in for Minecraft's RegistryAccess, passed along when block entities load and unused there.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
