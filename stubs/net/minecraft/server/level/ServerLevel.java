// Stand-in for Minecraft's ServerLevel: the blocks set on it (air elsewhere), a block entity at
// each non-air block, its entities, scoreboard and players, and its seed. With no game window, it
// prints each block change, block-entity load, sound and entity spawn or discard as a [world] line.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Scoreboard scoreboard = new Scoreboard();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension);
        this.server = server;
        this.seed = seed;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public long getSeed() {
        return seed;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Here flags and maxUpdateDepth are ignored and the result is always true, while Minecraft
     * sends updates according to the flags and returns false when nothing changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int maxUpdateDepth) {
        blockEntities.remove(pos);
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        System.out.println("[world] set " + pos + " to " + state);
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockState state = getBlockState(pos);
        // Any non-air block gets a block entity here, while in Minecraft only blocks that define
        // one do.
        return state.isAir() ? null : blockEntities.computeIfAbsent(pos, p -> new BlockEntity(p, state));
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
        System.out.println("[world] sound " + sound + " at " + pos + " volume " + volume + " pitch " + pitch);
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        System.out.println("[world] spawn " + entity);
        // Always true, while Minecraft can refuse an entity, such as one with a duplicate UUID.
        return true;
    }

    /** Called by Entity.discard. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) {
            System.out.println("[world] discard " + entity);
        }
    }

    public List<Entity> getAllEntities() {
        return entities;
    }
}
