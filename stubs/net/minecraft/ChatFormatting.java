// Stand-in for Minecraft's ChatFormatting: the colours a team can take.
package net.minecraft;

public enum ChatFormatting {
    WHITE
}
