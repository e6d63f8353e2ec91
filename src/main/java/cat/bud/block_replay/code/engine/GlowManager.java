package cat.bud.block_replay.code.engine;

import cat.bud.block_replay.code.mixin.BlockDisplayInvoker;
import cat.bud.block_replay.code.mixin.DisplayInvoker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import org.jetbrains.annotations.NotNull;

/**
 * Handles temporary highlighting of blocks during replay playback.
 * <p>
 * Glow is implemented using temporary BlockDisplay entities with a single {@link PlayerTeam},
 * which avoids spawning or managing one {@link PlayerTeam} per display.
 * </p>
 *
 * <p><b>Lifecycle:</b></p>
 * <ul>
 *   <li>{@link #highlightBlock(BlockPos, BlockState, BlockState)} creates (or replaces) a glow entity</li>
 *   <li>{@link #tick()} advances timers and removes expired glow entities</li>
 *   <li>{@link #cleanup()} forcefully removes all glow entities and deletes the shared team</li>
 * </ul>
 */
public final class GlowManager {

    /**
     * Name of the single, reused {@link PlayerTeam} used to apply glow to all glow display entities.
     */
    @NotNull
    private static final String TEAM_NAME = "blockreplay_glow";

    @NotNull
    private final ServerLevel world;

    /**
     * Duration of each glow effect in ticks (20 ticks = 1 second).
     */
    private final int glowDurationTicks;

    /**
     * Active glow entries keyed by their block position.
     *
     * <p>Keying by {@link BlockPos} ensures only one active highlight per position.</p>
     */
    @NotNull
    private final Map<BlockPos, GlowEntry> activeGlows = new HashMap<>();

    /**
     * The reused scoreboard team for glow effects.
     *
     * <p>All glow {@link Display.BlockDisplay} entities are added to this team to obtain a single
     * team-based outline effect configuration.</p>
     */
    private PlayerTeam glowTeam;

    /**
     * Creates a new glow manager.
     *
     * @param world             world to spawn glow entities in
     * @param glowDurationTicks how long each glow entity stays active (in ticks)
     */
    public GlowManager(@NotNull ServerLevel world, int glowDurationTicks) {
        this.world = world;
        this.glowDurationTicks = glowDurationTicks;
        // The team must exist before highlightBlock adds displays to it.
        this.setupTeam();
    }

    /**
     * Gets (or creates) the shared scoreboard team used to make glow entities appear outlined.
     */
    private void setupTeam() {
        Scoreboard scoreboard = this.world.getScoreboard();
        // The team name is fixed, so a team with this name already on the scoreboard is reused
        // instead of created again.
        this.glowTeam = scoreboard.getPlayerTeam(GlowManager.TEAM_NAME);

        if (this.glowTeam == null) {
            this.glowTeam = scoreboard.addPlayerTeam(GlowManager.TEAM_NAME);
            // Color is set only when the team is created here, so a reused team keeps its existing
            // color. The team color decides the outline color of glowing members.
            this.glowTeam.setColor(ChatFormatting.WHITE);
        }
    }

    /**
     * Briefly highlights a block by spawning a BlockDisplay entity for the configured duration.
     *
     * <p>
     * Steps performed:
     * </p>
     * <ol>
     *   <li>Remove any existing glow entity at this position</li>
     *   <li>Create a new BlockDisplay at the position</li>
     *   <li>Set display block to newState (or oldState if newState is air; or glass if both are air)</li>
     *   <li>Enable glowing</li>
     *   <li>Override brightness to full bright</li>
     *   <li>Add to world and join the shared team</li>
     *   <li>Store it with an expiry timer</li>
     * </ol>
     *
     * @param pos      position to highlight
     * @param newState the block state being applied/replayed
     * @param oldState the block state being replaced
     */
    public void highlightBlock(@NotNull BlockPos pos, @NotNull BlockState newState, @NotNull BlockState oldState) {
        // Remove any existing glow at this position first to prevent stacking display entities.
        this.removeGlow(pos);

        // BlockDisplay renders a block and can apply outline/light overrides.
        Display.BlockDisplay display = new Display.BlockDisplay(EntityType.BLOCK_DISPLAY, this.world);
        // Integer corner coordinates with no half-block offset, so the displayed block covers
        // exactly the cell at pos.
        display.setPos(pos.getX(), pos.getY(), pos.getZ());

        BlockState displayState;

        if (!newState.isAir()) {
            // Show the block that will exist after applying this replay event.
            displayState = newState;
        } else if (!oldState.isAir()) {
            // If new is air but old isn't, show the old block (useful for break events).
            displayState = oldState;
        } else {
            // If both are air, fall back to a visible "marker" block so it's still noticeable.
            displayState = Blocks.GLASS.defaultBlockState();
        }

        // Set the shown block state through the mixin invoker.
        ((BlockDisplayInvoker) display).blockReplay$setBlockState(displayState);

        // Enable outlines globally for this display entity.
        display.setGlowingTag(true);

        // Force brightness so the display is visible even in dark scenes (avoids being "unlit").
        ((DisplayInvoker) display).blockReplay$setBrightnessOverride(Brightness.FULL_BRIGHT);

        // Spawn into the world.
        this.world.addFreshEntity(display);

        // Add to shared team so the glow color/team behavior applies.
        this.world.getScoreboard().addPlayerToTeam(display.getScoreboardName(), this.glowTeam);

        // Track by position so we can remove/replace deterministically.
        this.activeGlows.put(pos.immutable(), new GlowEntry(display, this.glowDurationTicks));
    }

    /**
     * Ticks currently active glow entries, decrementing the timer for each entry and removing any
     * glow entities that have expired.
     *
     * <p>This should be called once per server tick.</p>
     */
    public void tick() {
        Iterator<Map.Entry<BlockPos, GlowEntry>> it = this.activeGlows.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<BlockPos, GlowEntry> entry = it.next();
            GlowEntry glow = entry.getValue();

            // An entry created with N ticks is discarded on the Nth call. With N = 3 the counter
            // goes 3, then 2, and the entry is removed at 1. N of 0 or less is removed on the
            // first call.
            if (glow.ticksRemaining <= 1) {
                glow.entity.discard();
                // Removal goes through the iterator, because removing from the map directly while
                // iterating throws ConcurrentModificationException.
                it.remove();
            } else {
                // Store a new GlowEntry instance because GlowEntry is a record (immutable).
                entry.setValue(new GlowEntry(glow.entity, glow.ticksRemaining - 1));
            }
        }
    }

    /**
     * Removes a glow entity at the given position.
     *
     * @param pos position whose glow entity should be removed
     */
    private void removeGlow(@NotNull BlockPos pos) {
        // BlockPos compares by coordinates, so a mutable position passed in still finds the stored
        // immutable key.
        GlowEntry existing = this.activeGlows.remove(pos.immutable());

        if (existing != null) {
            existing.entity.discard();
        }
    }

    /**
     * @return {@code true} if there are no active glow effects
     */
    public boolean isEmpty() {
        // In the FINISHING state, PlaybackEngine waits for this to become true before deleting the
        // team.
        return this.activeGlows.isEmpty();
    }

    /**
     * Removes the shared glow team from the scoreboard if it exists.
     *
     * <p>This does not remove glow entities; call {@link #cleanup()} to do everything.</p>
     */
    public void cleanupTeam() {
        Scoreboard scoreboard = this.world.getScoreboard();
        // The team is looked up by name rather than through glowTeam, so whichever team currently
        // holds the name is removed.
        PlayerTeam team = scoreboard.getPlayerTeam(GlowManager.TEAM_NAME);

        if (team != null) {
            scoreboard.removePlayerTeam(team);
        }
    }

    /**
     * Removes all active glow entities and deletes the shared team.
     *
     * <p>This is called when stopping playback or cleaning up the PlaybackEngine.</p>
     */
    public void cleanup() {
        // Entities are discarded before the map is cleared, because the map holds the only
        // references to them here.
        for (GlowEntry entry : this.activeGlows.values()) {
            entry.entity.discard();
        }

        this.activeGlows.clear();
        this.cleanupTeam();
    }

    /**
     * Internal record tracking a single active glow entity and how long it should live.
     *
     * @param entity         the spawned BlockDisplay entity providing the glow effect
     * @param ticksRemaining ticks until automatic removal
     */
    private record GlowEntry(@NotNull Display.BlockDisplay entity, int ticksRemaining) {
    }
}
