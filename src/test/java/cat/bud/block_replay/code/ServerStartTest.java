package cat.bud.block_replay.code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 1 to 3 through the start as a user runs it: the stand-in server in its own process and
 * folder, reading commands piped on standard input.
 */
class ServerStartTest {
    @TempDir
    Path dir;

    private String start(String input) throws IOException, InterruptedException {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        Process process = new ProcessBuilder(java, "-Dseed=1", "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main")
                .directory(dir.toFile()).redirectErrorStream(true).redirectInput(ProcessBuilder.Redirect.PIPE).start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    @Test
    void startCallsEachEntrypointWritesDefaultsAndRunsCommands() throws Exception {
        String out = start("replay help\nreplay speed 0\nreplay foo\nreplay status\n");
        assertTrue(out.contains("[host] client entrypoint cat.bud.block_replay.code.client.ModMainClient"), out);
        assertTrue(out.contains("[host] data generation created 1 pack(s)"), out);
        assertTrue(out.contains("[chat] === Block Replay: /replay commands ==="), out);
        assertTrue(out.contains("Float must not be less than 0.25, found 0.0"), out);
        assertTrue(out.contains("Unknown or incomplete command at position 7: replay <--[HERE]"), out);
        assertTrue(out.contains("[chat] Speed x1.00, sound on, glow on, bar on"), out);
        assertFalse(out.contains("text.blockreplay-mod."), out);
        String config = Files.readString(dir.resolve("config/blockreplay-mod.json"));
        assertTrue(config.contains("\"requiredSeed\": 657299810"), config);
    }

    @Test
    void settingsComeFromTheConfigFileAndAnEmptyFileGetsDefaults() throws Exception {
        File config = dir.resolve("config/blockreplay-mod.json").toFile();
        Files.createDirectories(config.toPath().getParent());
        Files.writeString(config.toPath(), "{\"defaultSpeed\": 2.5, \"defaultBarEnabled\": false}");
        assertTrue(start("replay status\n").contains("[chat] Speed x2.50, sound on, glow on, bar off"));
        assertEquals("{\"defaultSpeed\": 2.5, \"defaultBarEnabled\": false}", Files.readString(config.toPath()));

        Files.writeString(config.toPath(), "");
        assertTrue(start("replay status\n").contains("[chat] Speed x1.00, sound on, glow on, bar on"));
        assertTrue(Files.readString(config.toPath()).contains("\"glowDurationTicks\": 20"));
    }
}
