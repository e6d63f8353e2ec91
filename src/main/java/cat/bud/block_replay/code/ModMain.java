/*
 * Server-side entry point: it loads the config, builds the shared playback settings from the
 * config defaults, registers the /replay command tree and drives the current playback engine from
 * the end-of-server-tick event. Command handlers reach all shared state through the static
 * instance: the settings object, the single current engine, a loading flag and per-player sessions
 * keyed by UUID. Because onInitialize sets the instance and the settings, getInstance and
 * getPlaybackSettings only return usable values after the loader has run it.
 */
package cat.bud.block_replay.code;

import cat.bud.block_replay.code.command.ReplayCommand;
import cat.bud.block_replay.code.command.ReplaySession;
import cat.bud.block_replay.code.config.ConfigManager;
import cat.bud.block_replay.code.config.ModConfig;
import cat.bud.block_replay.code.engine.PlaybackEngine;
import cat.bud.block_replay.code.engine.PlaybackSettings;
import cat.bud.block_replay.code.engine.PlaybackState;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModMain implements ModInitializer {
    public static final String MOD_ID = "blockreplay-mod";

    @NotNull
    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Assigned only in onInitialize, so getInstance returns null if called before the loader
     * initializes the mod.
     */
    private static ModMain INSTANCE;
    private ModConfig config;

    /**
     * The one replay this instance drives; null when none is running, replaced through
     * setPlaybackEngine and cleared by the tick loop once the engine reports it is finished.
     */
    @Nullable
    private PlaybackEngine playbackEngine;

    @NotNull
    private PlaybackSettings playbackSettings;

    /**
     * Set through getReplayLoading while a replay is being prepared before an engine exists;
     * isReplayActive counts it as active.
     */
    @NotNull
    private final AtomicBoolean replayLoading = new AtomicBoolean(false);

    /**
     * computeIfAbsent on this concurrent map creates a player's session atomically, so repeated
     * calls for one UUID return the same session.
     */
    @NotNull
    private final Map<UUID, ReplaySession> sessions = new ConcurrentHashMap<>();

    @Override
    public void onInitialize() {
        INSTANCE = this;
        // Must come before the settings are built, because their constructor reads the config's
        // default fields.
        this.config = ConfigManager.load();
        this.playbackSettings = new PlaybackSettings(this.config.defaultSpeed, this.config.defaultSoundEnabled, this.config.defaultGlowEnabled, this.config.defaultBarEnabled);
        LOGGER.info("[BlockReplay] Mod initialized.");
        ReplayCommand.register();
        // Advance the active replay once per server tick and drop it when it reports completion
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (this.playbackEngine != null) {
                boolean continueReplay = this.playbackEngine.tick();
                if (!continueReplay) {
                    // Cleanup runs before the reference is dropped; once it is null, later ticks
                    // do nothing until a new engine is set.
                    this.playbackEngine.cleanup();
                    this.playbackEngine = null;
                }
            }
        });
    }

    @NotNull
    public static ModMain getInstance() {
        return INSTANCE;
    }

    @Nullable
    public PlaybackEngine getPlaybackEngine() {
        return this.playbackEngine;
    }

    /**
     * The previous engine is always cleaned up before being replaced, so passing null ends the
     * current replay, as the stop command does.
     */
    public void setPlaybackEngine(@Nullable PlaybackEngine engine) {
        if (this.playbackEngine != null) {
            this.playbackEngine.cleanup();
        }
        this.playbackEngine = engine;
    }

    /**
     * True while a replay is loading, or while an engine exists in any state other than STOPPED.
     */
    public boolean isReplayActive() {
        return this.replayLoading.get() || (this.playbackEngine != null && this.playbackEngine.getState() != PlaybackState.STOPPED);
    }

    @NotNull
    public AtomicBoolean getReplayLoading() {
        return this.replayLoading;
    }

    @NotNull
    public ModConfig getConfig() {
        return this.config;
    }

    @NotNull
    public PlaybackSettings getPlaybackSettings() {
        return this.playbackSettings;
    }

    /**
     * Returns the existing session or stores a new empty one; getSession, by contrast, returns
     * null for an unknown player.
     */
    @NotNull
    public ReplaySession getOrCreateSession(@NotNull UUID playerId) {
        return this.sessions.computeIfAbsent(playerId, k -> new ReplaySession());
    }

    @Nullable
    public ReplaySession getSession(@NotNull UUID playerId) {
        return this.sessions.get(playerId);
    }

    public void clearSession(@NotNull UUID playerId) {
        this.sessions.remove(playerId);
    }
}
