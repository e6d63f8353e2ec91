// Stand-in for Minecraft's CommandBuildContext, handed to command registration and unused there.
package net.minecraft.commands;

public interface CommandBuildContext {
}
