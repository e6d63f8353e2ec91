package cat.bud.block_replay.code.engine;

import cat.bud.block_replay.code.replay.Replay;
import cat.bud.block_replay.code.replay.ReplayBlock;
import cat.bud.block_replay.code.replay.ReplayBlockBreak;
import cat.bud.block_replay.code.replay.ReplayBlockPlace;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Core replay playback engine.
 * <p>
 * The engine drives the replay timeline by repeatedly applying replay events in a tick-driven loop.
 * It also manages visuals/feedback (glow + action bar), and supports {@link #rewind(int)} / {@link #forward(int)}.
 * </p>
 *
 * <p><b>Ordering:</b></p>
 * <ul>
 *   <li>Events are ordered by timestamp and tie-broken by the event's identity hash (stable within a session).</li>
 *   <li>This prevents "random" ordering when many events share the same timestamp.</li>
 * </ul>
 *
 * <p><b>Time model:</b></p>
 * <ul>
 *   <li>{@link #tick} — engine loop iteration counter (advances every poll)</li>
 *   <li>{@code currentTime} — replay timeline timestamp (epoch ms)</li>
 * </ul>
 *
 * <p><b>Speed model:</b></p>
 * <ul>
 *   <li>Speeds ≥ 1.0 process multiple events per tick using {@link #tickAccumulator}</li>
 *   <li>Speeds &lt; 1.0 process events less frequently using {@link #slowTickCounter}</li>
 * </ul>
 */
public final class PlaybackEngine {

    @NotNull
    private static final Logger LOGGER = LoggerFactory.getLogger(PlaybackEngine.class);

    @NotNull
    private final ServerLevel world;

    /**
     * Priority queue of pending replay events.
     *
     * <p>Ordering prevents random behavior with identical timestamps:</p>
     * <ol>
     *   <li>timestamp</li>
     *   <li>identity hash fallback</li>
     * </ol>
     */
    @NotNull
    private final PriorityQueue<Replay> replays;

    /**
     * Full list of loaded replay events (in memory).
     *
     * <p>Used by {@link #rewind(int)} to rebuild the queue starting from a previous timestamp.</p>
     */
    @NotNull
    private final List<Replay> allReplays;

    @NotNull
    private final PlaybackSettings settings;

    @NotNull
    private final GlowManager glowManager;

    @NotNull
    private PlaybackState state = PlaybackState.PLAYING;

    private final long totalCount;

    /**
     * Number of events that have been applied so far.
     *
     * <p>Rewind recomputes it from the number of events still pending.</p>
     */
    private long processedCount = 0;

    /**
     * Current position in the replay timeline (timestamp of the last applied event).
     *
     * <p>Stored as the event's raw time value (epoch ms).</p>
     */
    private long currentTime = 0;

    /**
     * Engine loop tick counter.
     *
     * <p>Used only for scheduling periodic log output.</p>
     */
    private long tick = 0;

    /**
     * Accumulator for speeds ≥ 1.0. Each tick, speedMultiplier is added;
     * the whole part is processed as events and subtracted from the accumulator.
     * This allows fractional speed values like 1.5x to work correctly.
     */
    private float tickAccumulator = 0.0f;

    /**
     * Tick counter for speeds < 1.0. Counts up to round(1/speed) before allowing
     * one event to be processed, effectively processing slower.
     */
    private int slowTickCounter = 0;

    /**
     * Tracks whether a sound has already been played this tick.
     *
     * <p>Caps sound playback to one sound per tick when several events are applied in the same tick.</p>
     */
    private boolean soundPlayedThisTick = false;

    /**
     * Creates a new playback engine for the given replay events.
     *
     * @param world        target world
     * @param loadedReplays replay events to play back
     * @param settings     playback settings (speed/sound/bar/glow)
     * @param glowDurationTicks how long glow entities live before auto-removal (ticks)
     */
    public PlaybackEngine(
            @NotNull ServerLevel world,
            @NotNull List<Replay> loadedReplays,
            @NotNull PlaybackSettings settings,
            int glowDurationTicks
    ) {
        this.world = world;
        this.settings = settings;

        // A copy, so later changes to the caller's list do not change what rewind rebuilds from.
        this.allReplays = new ArrayList<>(loadedReplays);

        // Ordering: timestamp then identity hash (stable within this run).
        this.replays = new PriorityQueue<>(
                Comparator.comparingLong((Replay r) -> r.time).thenComparing(System::identityHashCode)
        );
        this.replays.addAll(loadedReplays);

        this.totalCount = loadedReplays.size();

        this.glowManager = new GlowManager(world, glowDurationTicks);

        // Start timeline at the earliest event.
        if (!this.replays.isEmpty()) {
            // With no events, currentTime stays 0 and the first tick finishes immediately.
            this.currentTime = this.replays.peek().time;
        }
    }

    /**
     * Advances playback by one engine tick.
     *
     * <p>Automatically detects completion and transitions to a finishing state.</p>
     *
     * @return {@code true} to keep running, {@code false} once finished (and glow cleaned)
     */
    public boolean tick() {
        // This counter advances in every state, including PAUSED and FINISHING.
        this.tick++;

        // Keep glow effects decaying regardless of playback state.
        this.glowManager.tick();

        if (this.state == PlaybackState.FINISHING) {
            // Stay alive until the glow timers finish so entities disappear naturally.
            if (this.glowManager.isEmpty()) {
                // Only the team is removed, because glowManager.tick() has already discarded every
                // entity by the time the map is empty.
                this.glowManager.cleanupTeam();
                this.state = PlaybackState.STOPPED;
                return false;
            }
            return true;
        }

        // PAUSED and IDLE keep the engine alive without applying events, while STOPPED ends it.
        if (this.state == PlaybackState.PAUSED || this.state == PlaybackState.STOPPED || this.state == PlaybackState.IDLE) {
            return this.state != PlaybackState.STOPPED;
        }

        if (this.replays.isEmpty()) {
            this.finish();
            return true;
        }

        // The flag is reset every tick, so at most one sound plays per tick regardless of how many
        // events are applied.
        this.soundPlayedThisTick = false;

        int eventsThisTick = this.calculateEventsThisTick();

        for (int i = 0; i < eventsThisTick; i++) {
            // The queue can run out partway through this tick's event budget, and the rest of the
            // budget is dropped.
            if (this.replays.isEmpty()) {
                this.finish();
                return true;
            }

            Replay replay = this.replays.poll();
            this.applyReplay(replay, true);

            // Count only actually-applied events.
            this.processedCount++;
        }

        // Periodic progress logging.
        if (this.tick % 20 == 0 && this.totalCount > 0) {
            // The totalCount > 0 check avoids a division by zero. Logging runs every 20 engine
            // ticks, but only on ticks that reach this point, so paused ticks never log.
            double percent = ((double) this.processedCount / (double) this.totalCount) * 100.0d;
            PlaybackEngine.LOGGER.info(String.format(
                    "[REPLAYING] %,d / %,d (%.2f%%)",
                    this.processedCount, this.totalCount, percent
            ));
        }

        this.broadcastProgress();
        return true;
    }

    /**
     * Determines how many events to process this tick based on speed multiplier.
     *
     * <p>Supports fractional speeds (e.g., 0.2x, 1.5x) using accumulator and counter patterns.</p>
     *
     * @return number of events to process this tick (0 or 1 below 2x speed)
     */
    private int calculateEventsThisTick() {
        float speed = this.settings.getSpeedMultiplier();

        if (speed >= 1.0f) {
            // Fast/normal speed: accumulate and process multiple times if needed.
            this.tickAccumulator += speed;

            // The cast truncates. At 1.5x the accumulator holds 1.5, which gives 1 event and
            // leaves 0.5; the next tick reaches 2.0, which gives 2 events. The pattern then
            // repeats as 1, 2, 1, 2.
            int events = (int) this.tickAccumulator;
            this.tickAccumulator -= events;
            return events;
        }

        // Slow speed (< 1.0): process less frequently.
        int interval = Math.round(1.0f / speed);
        // At 0.25x the interval is 4, so one event is applied every 4th tick. At speed 0 the
        // interval is Integer.MAX_VALUE, because 1/0 is infinity.
        this.slowTickCounter++;

        if (this.slowTickCounter >= interval) {
            this.slowTickCounter = 0;
            return 1;
        }

        return 0;
    }

    /**
     * Applies a single replay event to the world.
     *
     * @param replay  event to apply
     * @param withEffects whether to apply sound/glow effects (disabled for seek operations)
     */
    private void applyReplay(@NotNull Replay replay, boolean withEffects) {
        // Non-block events are polled and counted as processed, but they change nothing and leave
        // currentTime unchanged.
        if (!(replay instanceof ReplayBlock block)) {
            return;
        }

        BlockPos pos = new BlockPos(block.x, block.y, block.z);
        // This read must happen before setBlock, because the break sound and the glow fallback
        // need the state being replaced.
        BlockState oldState = this.world.getBlockState(pos);
        BlockState newState = block.blockState();

        // Play sound effect once per tick (if enabled).
        if (withEffects && this.settings.isSoundEnabled() && !this.soundPlayedThisTick) {
            // The flag is set before the switch, so an event that is neither a break nor a place
            // still uses up this tick's sound.
            this.soundPlayedThisTick = true;

            switch (block) {
                case ReplayBlockBreak ignored -> {
                    // Break sound uses old state and is pitched down slightly (0.8).
                    SoundType sound = oldState.getSoundType();
                    // A volume above 1 widens the distance from which players hear the sound.
                    this.world.playSound(
                            null, pos,
                            sound.getBreakSound(),
                            SoundSource.BLOCKS,
                            99.0f, // Lock maximum volume
                            sound.getPitch() * 0.8f
                    );
                }
                case ReplayBlockPlace ignored -> {
                    // Place sound uses the new block's sound type at normal pitch.
                    SoundType sound = newState.getSoundType();
                    this.world.playSound(
                            null, pos,
                            sound.getPlaceSound(),
                            SoundSource.BLOCKS,
                            99.0f, // locked max volume
                            sound.getPitch()
                    );
                }
                default -> {
                }
            }
        }

        // Place the block state with neighbor and client updates.
        // Flag 3 sends neighbor updates and syncs to clients. The last argument is the
        // neighbor-update depth, and 512 matches the default of the three-argument overload.
        this.world.setBlock(pos, newState, 3, 512);

        // Apply tile entity data if present (only for blocks that have it, like chests).
        CompoundTag tileNbt = block.tileNbt();
        if (tileNbt != null) {
            // This is null when the new state has no block entity, in which case the stored NBT is
            // ignored.
            BlockEntity blockEntity = this.world.getBlockEntity(pos);
            if (blockEntity != null) {
                // DISCARDING drops any load problems silently.
                ValueInput input = TagValueInput.create(ProblemReporter.DISCARDING, this.world.registryAccess(), tileNbt);
                blockEntity.loadWithComponents(input);
                // Marks the block entity changed so the chunk saves the loaded data.
                blockEntity.setChanged();
            }
        }

        // Visual feedback (glow effect) - only during normal playback.
        if (withEffects && this.settings.isGlowEnabled()) {
            this.glowManager.highlightBlock(pos, newState, oldState);
        }

        // Update timeline position to the event we just applied.
        this.currentTime = block.time;
    }

    /**
     * Displays lightweight progress information on the action bar.
     *
     * <p>Only updates while there are still events remaining. At the end,
     * {@link #finish()} broadcasts a final completion message.</p>
     */
    private void broadcastProgress() {
        // Once the queue is empty, no further bar updates are sent; finish() sends the completion
        // message instead.
        if (!this.settings.isBarEnabled() || this.replays.isEmpty()) {
            return;
        }

        String seqStr = String.format("%,d / %,d", this.processedCount, this.totalCount);
        // %tF shows only the date (yyyy-MM-dd) of currentTime, in the default time zone.
        String timeStr = String.format("%tF", new Date(this.currentTime));
        String speedStr = String.format("x%.2f", this.settings.getSpeedMultiplier());

        Component actionBar = Component.translatable("text.blockreplay-mod.bar.format", seqStr, timeStr, speedStr);

        for (ServerPlayer player : this.world.players()) {
            player.sendOverlayMessage(actionBar);
        }
    }

    /**
     * Called when the replay finishes.
     *
     * <p>Sets state to {@code FINISHING} so glow entities can decay naturally.</p>
     */
    private void finish() {
        this.state = PlaybackState.FINISHING;

        Component msg = Component.translatable("text.blockreplay-mod.replay.complete", this.processedCount);
        for (ServerPlayer player : this.world.players()) {
            player.sendSystemMessage(msg);
        }

        PlaybackEngine.LOGGER.info("[REPLAY] Complete. {} events played.", this.processedCount);
    }

    public void pause() {
        // Pause works only from PLAYING, and resume works only from PAUSED. In every other state,
        // for example FINISHING, both calls do nothing.
        if (this.state == PlaybackState.PLAYING) {
            this.state = PlaybackState.PAUSED;
        }
    }

    public void resume() {
        if (this.state == PlaybackState.PAUSED) {
            this.state = PlaybackState.PLAYING;
        }
    }

    public void stop() {
        // Stop removes all glow entities and the team immediately, without waiting for the glow
        // timers to run out.
        this.state = PlaybackState.STOPPED;
        this.glowManager.cleanup();
    }

    public void resetSpeedAccumulator() {
        // This clears any carried-over fraction. After 1.5x leaves 0.5 in the accumulator, a reset
        // keeps that fraction from adding an extra event under the next speed.
        this.tickAccumulator = 0.0f;
        this.slowTickCounter = 0;
    }

    @NotNull
    public PlaybackState getState() {
        return this.state;
    }

    @NotNull
    public PlaybackSettings getSettings() {
        return this.settings;
    }

    public long getTotalCount() {
        return this.totalCount;
    }

    public long getProcessedCount() {
        return this.processedCount;
    }


    public void cleanup() {
        this.glowManager.cleanup();
    }

    /**
     * Rewinds playback time by {@code seconds}.
     *
     * <p>
     * Implementation detail: rebuilds the pending queue from the full replay list,
     * containing only events with timestamp {@code >= targetTime}. This requires the
     * events to be in memory ({@link #allReplays} must be populated).
     * </p>
     *
     * <p>Rewind does not re-apply events; it only changes which upcoming events will be replayed.</p>
     *
     * @param seconds seconds to rewind
     */
    public void rewind(int seconds) {
        // The multiplication uses long to avoid int overflow. Rewinding 10 seconds from time T
        // targets T - 10000.
        long targetTime = this.currentTime - (seconds * 1000L);

        // An empty list gives a minimum of 0.
        long minTime = this.allReplays.isEmpty()
                ? 0L
                : this.allReplays.stream().mapToLong(r -> r.time).min().orElse(0L);

        if (targetTime < minTime) {
            targetTime = minTime;
        }

        // Rebuild pending queue from in-memory master list.
        this.replays.clear();

        // Events exactly at the target time are queued again. Blocks in the world are not
        // reverted.
        for (Replay r : this.allReplays) {
            if (r.time >= targetTime) {
                this.replays.add(r);
            }
        }

        // Processed count should reflect how many events are *before* the target time.
        this.processedCount = this.totalCount - this.replays.size();
        // currentTime becomes the target even when no event has that exact timestamp.
        this.currentTime = targetTime;
    }

    /**
     * Fast-forwards playback time by {@code seconds}.
     *
     * <p>
     * Implementation detail: we progressively apply events up to the target timestamp.
     * Each seek-applied event increments {@link #processedCount}.
     * </p>
     *
     * <p>Seeking does not play sounds/glows.</p>
     *
     * @param seconds seconds to fast-forward
     */
    public void forward(int seconds) {
        // Events with a time less than or equal to the target are applied silently. Rewind keeps
        // events at or after its target, so a rewind followed by a forward of the same amount
        // replays the boundary event.
        long targetTime = this.currentTime + (seconds * 1000L);

        while (!this.replays.isEmpty() && this.replays.peek().time <= targetTime) {
            Replay replay = this.replays.poll();

            // Silent apply (no sound/glow) so seeking doesn't spam effects.
            this.applyReplay(replay, false);
            this.processedCount++;
        }

        // The target can lie beyond the last event. If the queue is now empty, the next tick calls
        // finish().
        this.currentTime = targetTime;
    }

    public void cleanupGlow() {
        this.glowManager.cleanup();
    }
}
