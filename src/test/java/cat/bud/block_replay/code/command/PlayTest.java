/*
 * Writes region files for yesterday and today, then sets an included box, an excluded box and a
 * start time, runs play and ticks until idle. It checks which block changes reach the world and in
 * what order. Of the seven written events, four pass the box and time filters. The same
 * expectations are rerun with the files fetched over HTTP from a cloud folder. The refusals and
 * the empty result are checked on their own.
 */
package cat.bud.block_replay.code.command;

import static cat.bud.block_replay.code.TestHost.HOST;
import static cat.bud.block_replay.code.TestHost.block;
import static cat.bud.block_replay.code.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cat.bud.block_replay.code.ModMain;
import cat.bud.block_replay.code.TestHost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** replay play: files of two days, filtered by box, excluded box and time, played tick by tick. */
class PlayTest {
    /**
     * Yesterday and today, so the two files are consecutive days ending on the current date.
     */
    private static final LocalDate DAY1 = LocalDate.now().minusDays(1);
    private static final LocalDate DAY2 = LocalDate.now();
    private static final List<String> EXPECTED = List.of(
            "[world] set 2 64 2 to minecraft:oak_planks",
            "[world] set 3 64 3 to minecraft:chest[facing=west]",
            "[world] set 2 64 2 to minecraft:air",
            "[world] set 4 64 4 to minecraft:stone");

    @BeforeEach
    void reset() throws Exception {
        TestHost.reset();
    }

    /** Writes region 0,0 of the overworld for both days under root (replays/ or a cloud folder). */
    private static void writeFiles(String root) throws Exception {
        // Block-state ids in the records are 1-based positions in this list: 1 stone, 2 chest
        // facing west, 3 air, 4 oak planks.
        List<String> states = List.of("{Name:\"minecraft:stone\"}", "{Name:\"minecraft:chest\",Properties:{facing:\"west\"}}",
                "{Name:\"minecraft:air\"}", "{Name:\"minecraft:oak_planks\"}");
        String dir = root + "/worlds/normal/r.0.0.";
        // Of these five, the 00:10 change falls before the 01:00 start. The one at 5 64 5 lies
        // inside the excluded box, and the one at 100 64 100 lies outside the included box. Only
        // the planks and the chest remain.
        TestHost.writeDay(new File(dir + DAY1 + ".bin"), new File(dir + DAY1 + ".json"), states,
                block(2, TestHost.at(DAY1 + "T00:10"), 1, 64, 1, 1, ""),
                block(2, TestHost.at(DAY1 + "T02:00"), 2, 64, 2, 4, ""),
                block(2, TestHost.at(DAY1 + "T02:01"), 3, 64, 3, 2, "{Items:[{Slot:0b,id:\"minecraft:diamond\",count:3}]}"),
                block(2, TestHost.at(DAY1 + "T02:02"), 5, 64, 5, 1, ""),
                block(2, TestHost.at(DAY1 + "T02:03"), 100, 64, 100, 1, ""));
        // Today's type-1 record sets air where the planks went, then a stone is placed; both pass
        // every filter, making four events.
        TestHost.writeDay(new File(dir + DAY2 + ".bin"), new File(dir + DAY2 + ".json"), states,
                block(1, TestHost.at(DAY2 + "T00:05"), 2, 64, 2, 3, ""),
                block(2, TestHost.at(DAY2 + "T00:06"), 4, 64, 4, 1, ""));
    }

    private static String play() {
        return run("replay area in 0 0 0 40 100 40", "replay area out 5 60 5 6 70 6",
                "replay time start " + DAY1 + " 01:00", "replay play") + TestHost.tickUntilIdle();
    }

    /**
     * Besides the four block changes in order, the output must show the chest's stored items, the
     * planks' place sound, and a glow display that appears and is then discarded at the last
     * stone. By the end the glow team and the engine must be gone.
     */
    private static void assertPlayed(String out) {
        assertEquals(EXPECTED, out.lines().filter(l -> l.startsWith("[world] set")).toList(), out);
        assertTrue(out.contains("[world] block entity minecraft:chest[facing=west] at 3 64 3 loaded {Items:[{"), out);
        assertTrue(out.contains("[world] sound block.oak_planks.place at 2 64 2"), out);
        assertTrue(out.contains("[world] spawn block_display at 4 64 4 glowing bright showing minecraft:stone"), out);
        assertTrue(out.contains("[world] discard block_display at 4 64 4"), out);
        assertTrue(out.contains("[action bar] Replay 1 / 4 | " + DAY1 + " | x1.00"), out);
        assertTrue(out.contains("[chat] Replay complete: 4 events played."), out);
        assertNull(HOST.server.overworld().getScoreboard().getPlayerTeam("blockreplay_glow"));
        assertNull(ModMain.getInstance().getPlaybackEngine());
    }

    @Test
    void playLoadsTheFilteredEventsAndPlaysThemInOrder() throws Exception {
        writeFiles("replays");
        String out = play();
        assertTrue(out.contains("[chat] Replay started: 4 events."), out);
        assertPlayed(out);
    }

    @Test
    void missingFilesAreFetchedFromTheCloud() throws Exception {
        writeFiles("cloud");
        // Only the cloud folder holds the files, so play must fetch both days before loading; the
        // saved copy under replays/ is checked afterwards.
        HttpServer server = TestHost.serve(Path.of("cloud"));
        try {
            ModMain.getInstance().getConfig().cloudBaseUrl = TestHost.url(server) + "/";
            assertPlayed(play());
            assertTrue(new File("replays/worlds/normal/r.0.0." + DAY2 + ".bin").exists());
        } finally {
            server.stop(0);
            TestHost.delete(Path.of("cloud"));
        }
    }

    @Test
    void playIsRefusedWithoutBoxOrStartDuringAReplayAndOnAnotherSeed() throws Exception {
        assertTrue(run("replay play").contains("[failure] Add an area first"));
        assertTrue(run("replay area in 0 0 0 1 1 1", "replay play").contains("[failure] Set a start first"));
        run("replay time start 2024-05-01");
        ServerLevel other = new ServerLevel(HOST.server, Level.OVERWORLD, 1L);
        assertEquals(0, HOST.dispatcher.execute("replay play", new CommandSourceStack(HOST.player, other, 4)));
        // Setting the loading flag by hand is enough to count as an active replay.
        ModMain.getInstance().getReplayLoading().set(true);
        assertTrue(run("replay play").contains("[failure] A replay is already active."));
    }

    @Test
    void noEventIsReportedAndClearsLoading() {
        // No file exists for this region, so loading finds nothing; that failure must also clear
        // the loading flag.
        String out = run("replay area in 0 0 0 1 1 1", "replay time start " + DAY2, "replay play") + TestHost.tickUntilIdle();
        assertTrue(out.contains("[failure] No events found"), out);
        assertFalse(ModMain.getInstance().isReplayActive());
    }
}
