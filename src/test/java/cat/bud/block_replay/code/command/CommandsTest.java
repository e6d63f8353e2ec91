package cat.bud.block_replay.code.command;

import static cat.bud.block_replay.code.TestHost.HOST;
import static cat.bud.block_replay.code.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cat.bud.block_replay.code.ModMain;
import cat.bud.block_replay.code.TestHost;
import cat.bud.block_replay.code.engine.PlaybackSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The setup, info and settings commands, typed through the tree that ReplayCommand registers. */
class CommandsTest {
    @BeforeEach
    void reset() throws Exception {
        TestHost.reset();
    }

    private static ReplaySession session() {
        return ModMain.getInstance().getSession(HOST.player.getUUID());
    }

    @Test
    void helpPrintsHeaderThreeSectionsAndFourExamples() {
        List<String> lines = run("replay help").lines().toList();
        assertEquals("[chat] === Block Replay: /replay commands ===", lines.get(0));
        assertEquals(List.of("[chat] Setup:", "[chat] Playback:", "[chat] Info:", "[chat] Example:"),
                lines.stream().filter(l -> l.endsWith(":")).toList());
        assertEquals(18, lines.stream().filter(l -> l.matches("\\[chat] /replay .+ - .+")).count());
        assertEquals(4, lines.size() - 1 - lines.indexOf("[chat] Example:"));
    }

    @Test
    void areaInAndOutNormaliseCornersAndClearEmptiesBoth() {
        String out = run("replay area in 10 70 -5 0 60 5", "replay area out 2 60 0 3 70 1");
        assertTrue(out.contains("Replay area added: 0 60 -5 to 10 70 5."), out);
        assertEquals(List.of(new ReplaySession.Area(0, 60, -5, 10, 70, 5)), session().getInAreas());
        assertEquals(List.of(new ReplaySession.Area(2, 60, 0, 3, 70, 1)), session().getOutAreas());
        assertTrue(run("replay status").contains("Excluded area: 2 60 0 to 3 70 1"));

        run("replay area clear");
        assertTrue(session().getInAreas().isEmpty() && session().getOutAreas().isEmpty());
    }

    @Test
    void timeRangeAcceptsDateOrDateTimeAndRefusesAnythingElse() {
        String out = run("replay time start 2024-05-01", "replay time end 2024-05-03", "replay time start May 1st");
        assertTrue(out.contains("End set to 2024-05-03 23:59."), out);
        assertTrue(out.contains("[failure] Invalid date 'May 1st'"), out);
        assertEquals(TestHost.at("2024-05-01T00:00"), session().getStart().getTime());
        assertEquals(TestHost.at("2024-05-03T23:59:59.999"), session().getEnd().getTime());

        assertTrue(run("replay time end 2024-05-03 18:30").contains("End set to 2024-05-03 18:30."));
        assertTrue(run("replay time start 2024-02-30").contains("[failure]"));
        assertEquals(TestHost.at("2024-05-01T00:00"), session().getStart().getTime());

        run("replay time clear");
        assertNull(session().getStart());
        assertNull(session().getEnd());
        assertTrue(run("replay status").contains("Start: unset, end: unset"));
    }

    @Test
    void seedMatchesOnlyTheConfiguredSeed() throws Exception {
        assertTrue(run("replay seed").contains("[chat] World seed 657299810 matches the replay seed 657299810."));
        ServerLevel other = new ServerLevel(HOST.server, Level.OVERWORLD, 42L);
        CommandSourceStack source = new CommandSourceStack(HOST.player, other, 4);
        assertEquals(0, HOST.dispatcher.execute("replay seed", source));
    }

    @Test
    void statusWithoutSessionOrEngineShowsOnlyStateAndSettings() {
        assertEquals("[chat] No replay is active.\n[chat] Speed x1.00, sound on, glow on, bar on\n", run("replay status"));
        assertNull(session());
        ModMain.getInstance().getReplayLoading().set(true);
        assertTrue(run("replay status").startsWith("[chat] Replay state: LOADING"));
    }

    @Test
    void controlsWithoutEngineSayNotActive() {
        for (String command : List.of("pause", "resume", "stop", "rewind 5", "forward 5")) {
            assertEquals("[chat] [failure] No replay is active.\n", run("replay " + command), command);
        }
    }

    @Test
    void speedIsBoundedAndSettingsFlip() {
        PlaybackSettings settings = ModMain.getInstance().getPlaybackSettings();
        assertTrue(run("replay speed 10001").contains("Float must not be more than 10000.0"));
        assertTrue(run("replay rewind 0").contains("Integer must not be less than 1"));
        assertTrue(run("replay speed 2.5").contains("Replay speed set to x2.5."));
        assertEquals(2.5f, settings.getSpeedMultiplier());

        run("replay sound off", "replay glow off", "replay bar off");
        assertFalse(settings.isSoundEnabled() || settings.isGlowEnabled() || settings.isBarEnabled());
        run("replay sound on", "replay glow on", "replay bar on");
        assertTrue(settings.isSoundEnabled() && settings.isGlowEnabled() && settings.isBarEnabled());
    }

    @Test
    void everyKeyInTheCodeHasAnEnglishText() throws Exception {
        JsonObject lang = new Gson().fromJson(Files.readString(
                Path.of("../../src/main/resources/assets/blockreplay-mod/lang/en_us.json")), JsonObject.class);
        Pattern key = Pattern.compile("\"(text\\.blockreplay-mod\\.[a-z0-9_.]+)\"");
        try (Stream<Path> files = Files.walk(Path.of("../../src/main/java"))) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                Matcher m = key.matcher(Files.readString(file));
                while (m.find()) {
                    assertTrue(lang.has(m.group(1)), file + ": " + m.group(1));
                }
            }
        }
    }
}
