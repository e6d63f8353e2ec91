/*
 * Holds the mod settings as public mutable fields with defaults; Gson fills them from the JSON
 * file, and any key missing from the file keeps its default.
 */
package cat.bud.block_replay.code.config;

public final class ModConfig {

    public String cloudBaseUrl = "https://replays.example";
    public float defaultSpeed = 1.0f;
    public boolean defaultSoundEnabled = true;
    public boolean defaultGlowEnabled = true;
    public boolean defaultBarEnabled = true;
    public int glowDurationTicks = 20;
    public long requiredSeed = 657299810;

}
