// Stand-in for Minecraft's Entity: a position, a glowing tag and a scoreboard name.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Holds a position, glowing flag and UUID scoreboard name; discard only removes from a
 * ServerLevel, whereas Minecraft discards on any level.
 */
public abstract class Entity {
    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private boolean glowing;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowing = glowing;
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    public void discard() {
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.removeEntity(this);
        }
    }

    @Override
    public String toString() {
        return type + " at " + (int) x + " " + (int) y + " " + (int) z + (glowing ? " glowing" : "");
    }
}
