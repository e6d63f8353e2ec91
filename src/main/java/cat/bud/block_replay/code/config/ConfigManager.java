/*
 * Loads and saves the mod settings as pretty-printed JSON in one fixed file under the Fabric
 * config directory. load reads that file when it exists; if reading hits an IOException or Gson
 * yields nothing, it builds defaults and writes them back through save. save creates the config
 * directory first and logs a failed write instead of throwing, so neither method reports IO
 * trouble to its caller.
 */
package cat.bud.block_replay.code.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.fabricmc.loader.api.FabricLoader;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConfigManager {

    private static final @NotNull Logger LOGGER = LoggerFactory.getLogger(ConfigManager.class);
    private static final @NotNull Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final @NotNull String CONFIG_FILE = "blockreplay-mod.json";

    private ConfigManager() {
    }

    public static @NotNull ModConfig load() {
        final File configFile = FabricLoader.getInstance()
            .getConfigDir()
            .resolve(CONFIG_FILE)
            .toFile();

        if (configFile.exists()) {
            try (final FileReader reader = new FileReader(configFile)) {
                final ModConfig config = GSON.fromJson(reader, ModConfig.class);
                // Gson returns null for an empty file, so an empty file falls through to the
                // defaults just as an IOException does.
                if (config != null) return config;
            } catch (IOException e) {
                LOGGER.warn("Failed to load config, using defaults", e);
            }
        }

        // Saving the defaults leaves a complete file with every field on disk, replacing one that
        // was missing or empty.
        final ModConfig defaults = new ModConfig();
        save(defaults);
        return defaults;
    }

    public static void save(final @NotNull ModConfig config) {
        final File configFile = FabricLoader.getInstance()
            .getConfigDir()
            .resolve(CONFIG_FILE)
            .toFile();

        // The mkdirs result is ignored because FileWriter raises an IOException anyway if the
        // directory still does not exist, and that lands in the catch below.
        try {
            //noinspection ResultOfMethodCallIgnored
            configFile.getParentFile().mkdirs();
            try (final FileWriter writer = new FileWriter(configFile)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            LOGGER.warn("Failed to save config", e);
        }
    }

}
