package cat.bud.block_replay.code.engine;

/**
 * Playback lifecycle state for {@link PlaybackEngine}.
 */
public enum PlaybackState {

    /**
     * Idle state; no events are applied.
     */
    IDLE,

    /**
     * Loading state; not set by {@link PlaybackEngine} itself.
     */
    LOADING,

    /**
     * Applying events every tick according to speed settings.
     */
    PLAYING,

    /**
     * Playback paused; tick() should not apply events.
     */
    PAUSED,

    /**
     * Replay events are exhausted, but visuals are allowed to finish naturally.
     *
     * <p>During this state, the engine should continue ticking glow to remove entities
     * and only transition to {@link #STOPPED} once glows are gone.</p>
     */
    FINISHING,

    /**
     * Fully stopped/cleaned state. The engine should no longer be ticked.
     */
    STOPPED
}
