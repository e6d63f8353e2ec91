/*
 * Drives the playback engine and the glow manager directly, without commands. Each test works on a
 * ServerLevel of its own, since JUnit builds a fresh instance per test. Engines replay five stone
 * events one second apart with a two-tick glow. Each test reads the processed count, state, blocks
 * at y 200, and the level's entities and glow team.
 */
package cat.bud.block_replay.code.engine;

import static cat.bud.block_replay.code.TestHost.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cat.bud.block_replay.code.TestHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The engine's and glow's rules, on a level of their own. */
class PlaybackEngineTest {
    private static final long T = TestHost.at("2024-05-01T10:00");

    private final ServerLevel level = new ServerLevel(HOST.server, Level.OVERWORLD, 0L);
    private final PlaybackSettings settings = new PlaybackSettings(1.0f, true, true, true);

    /** Five stones at T, T+1s, ... T+4s, stone i at (i, 200, 0). */
    private PlaybackEngine engine() throws Exception {
        return new PlaybackEngine(level, TestHost.stones(T, T + 1000, T + 2000, T + 3000, T + 4000), settings, 2);
    }

    private static List<Long> processedAfterEachTick(PlaybackEngine engine, int ticks) {
        List<Long> counts = new ArrayList<>();
        for (int i = 0; i < ticks; i++) {
            engine.tick();
            counts.add(engine.getProcessedCount());
        }
        return counts;
    }

    private boolean placed(int i) {
        return !level.getBlockState(new BlockPos(i, 200, 0)).isAir();
    }

    @Test
    void speedDecidesHowManyEventsEachTickApplies() throws Exception {
        settings.setSpeedMultiplier(1.5f);
        // The counts at 1.5 fit an accumulator that gains 1.5 per tick and applies one event per
        // whole unit. Tick one has 1.5 and applies 1, keeping 0.5. Tick two has 2.0 and applies 2,
        // for 3 in total. Tick three has 1.5 and applies 1, for 4.
        assertEquals(List.of(1L, 3L, 4L), processedAfterEachTick(engine(), 3));

        PlaybackEngine reset = engine();
        reset.tick();
        // Resetting drops the leftover 0.5, so the next tick has only 1.5 and applies one event,
        // total 2 instead of 3.
        reset.resetSpeedAccumulator();
        assertEquals(List.of(2L), processedAfterEachTick(reset, 1));

        settings.setSpeedMultiplier(0.25f);
        // At 0.25 it takes four ticks to gather one event.
        assertEquals(List.of(0L, 0L, 0L, 1L, 1L, 1L, 1L, 2L), processedAfterEachTick(engine(), 8));
    }

    @Test
    void pausedAppliesNothingAndFinishingWaitsForGlowBeforeStopping() throws Exception {
        PlaybackEngine engine = engine();
        engine.pause();
        // A paused tick still returns true, keeping the engine alive, but applies nothing.
        assertTrue(engine.tick());
        assertEquals(0, engine.getProcessedCount());
        engine.resume();
        processedAfterEachTick(engine, 5);
        // After the last event the engine waits in FINISHING while the two-tick glow and its team
        // remain. It returns false and reaches STOPPED only once both are gone.
        assertTrue(engine.tick());
        assertEquals(PlaybackState.FINISHING, engine.getState());
        assertNotNull(level.getScoreboard().getPlayerTeam("blockreplay_glow"));
        assertFalse(engine.tick());
        assertEquals(PlaybackState.STOPPED, engine.getState());
        assertNull(level.getScoreboard().getPlayerTeam("blockreplay_glow"));
        assertTrue(level.getAllEntities().isEmpty());
    }

    @Test
    void rewindRebuildsFromTheTargetAndClampsToTheFirstEvent() throws Exception {
        PlaybackEngine engine = engine();
        processedAfterEachTick(engine, 3);
        // Three done, the last at +2 s; going back one second to +1 s leaves only the event at +0
        // s.
        engine.rewind(1);
        assertEquals(1, engine.getProcessedCount());
        // Clearing the block by hand shows that the next tick places event 1 again instead of
        // treating it as done.
        level.setBlock(new BlockPos(1, 200, 0), Blocks.AIR.defaultBlockState(), 3, 512);
        engine.tick();
        assertTrue(placed(1));

        // An hour back lies before the first event, so the count clamps to 0.
        engine.rewind(3600);
        assertEquals(0, engine.getProcessedCount());
    }

    @Test
    void forwardAppliesEventsUpToTheTargetSilently() throws Exception {
        PlaybackEngine engine = engine();
        // From the start at +0 s, two seconds forward reaches +2 s, applying three events with no
        // glow display.
        engine.forward(2);
        assertEquals(3, engine.getProcessedCount());
        assertTrue(placed(0) && placed(1) && placed(2) && !placed(3));
        assertTrue(level.getAllEntities().isEmpty());
    }

    @Test
    void glowReplacesAtTheSamePositionExpiresAndRemovesItsTeam() {
        GlowManager glow = new GlowManager(level, 2);
        BlockPos pos = new BlockPos(1, 2, 3);
        glow.highlightBlock(pos, Blocks.GLASS.defaultBlockState(), Blocks.AIR.defaultBlockState());
        // A second highlight at the same position replaces the first display, leaving one entity.
        glow.highlightBlock(pos, Blocks.AIR.defaultBlockState(), Blocks.AIR.defaultBlockState());
        assertEquals(1, level.getAllEntities().size());
        glow.tick();
        assertFalse(glow.isEmpty());
        glow.tick();
        assertTrue(glow.isEmpty() && level.getAllEntities().isEmpty());

        glow.highlightBlock(pos, Blocks.GLASS.defaultBlockState(), Blocks.AIR.defaultBlockState());
        glow.cleanup();
        assertTrue(level.getAllEntities().isEmpty());
        assertNull(level.getScoreboard().getPlayerTeam("blockreplay_glow"));
    }
}
