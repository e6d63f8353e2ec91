package cat.bud.block_replay.code.engine;

/**
 * Playback options that every command shares and the running engine reads. ModMain builds the one
 * instance from the config at startup; commands change it afterwards.
 */
public final class PlaybackSettings {
    private float speedMultiplier;
    private boolean soundEnabled;
    private boolean glowEnabled;
    private boolean barEnabled;

    public PlaybackSettings(float speedMultiplier, boolean soundEnabled, boolean glowEnabled, boolean barEnabled) {
        this.speedMultiplier = speedMultiplier;
        this.soundEnabled = soundEnabled;
        this.glowEnabled = glowEnabled;
        this.barEnabled = barEnabled;
    }

    public float getSpeedMultiplier() {
        return this.speedMultiplier;
    }

    public void setSpeedMultiplier(float speedMultiplier) {
        this.speedMultiplier = speedMultiplier;
    }

    public boolean isSoundEnabled() {
        return this.soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isGlowEnabled() {
        return this.glowEnabled;
    }

    public void setGlowEnabled(boolean glowEnabled) {
        this.glowEnabled = glowEnabled;
    }

    public boolean isBarEnabled() {
        return this.barEnabled;
    }

    public void setBarEnabled(boolean barEnabled) {
        this.barEnabled = barEnabled;
    }
}
