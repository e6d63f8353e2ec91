/*
 * Runs the replay control commands against an engine that each test installs on the mod, then
 * checks their printed output and the engine's count and state. The six stone events lie one
 * second apart, so counts can be traced against the seconds that rewind and forward move.
 */
package cat.bud.block_replay.code.command;

import static cat.bud.block_replay.code.TestHost.HOST;
import static cat.bud.block_replay.code.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cat.bud.block_replay.code.ModMain;
import cat.bud.block_replay.code.TestHost;
import cat.bud.block_replay.code.engine.PlaybackEngine;
import cat.bud.block_replay.code.engine.PlaybackState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The control commands on a running engine; each typed line runs in a tick of its own. */
class ControlTest {
    private static final long T = TestHost.at("2024-05-01T10:00");
    private PlaybackEngine engine;

    @BeforeEach
    void start() throws Exception {
        TestHost.reset();
        ModMain mod = ModMain.getInstance();
        engine = new PlaybackEngine(HOST.server.overworld(), TestHost.stones(T, T + 1000, T + 2000, T + 3000, T + 4000, T + 5000),
                mod.getPlaybackSettings(), mod.getConfig().glowDurationTicks);
        // The commands act on the engine the mod holds, so it is set here; stop clears it again,
        // which the first test's last check reads.
        mod.setPlaybackEngine(engine);
    }

    @Test
    void pauseResumeStatusAndStop() {
        assertTrue(run("replay pause").contains("[chat] Replay paused."));
        String status = run("replay status");
        assertTrue(status.contains("Replay state: PAUSED") && status.contains("Progress: 0 / 6 events"), status);
        run("replay resume");
        // The pause line's tick applied nothing, as status showed 0 of 6, but resume's own tick
        // applies one event.
        assertEquals(1, engine.getProcessedCount());
        assertTrue(run("replay glow off").contains("[world] discard block_display"));
        assertTrue(run("replay stop").contains("[chat] Replay stopped."));
        assertEquals(PlaybackState.STOPPED, engine.getState());
        assertNull(ModMain.getInstance().getPlaybackEngine());
    }

    @Test
    void speedResetsTheRunningAccumulator() {
        // Each speed command drops the carried remainder. The first tick at 1.5 applies one event
        // and keeps 0.5; the second command discards it, so the total reaches 2 rather than 3.
        run("replay speed 1.5");
        assertEquals(1, engine.getProcessedCount());
        run("replay speed 1.5");
        assertEquals(2, engine.getProcessedCount());
    }

    @Test
    void rewindAndForwardMoveTheTimeline() {
        run("replay speed 2", "replay speed 2");
        assertEquals(4, engine.getProcessedCount());
        // With four done, the last at +3 s, rewind 2 goes back to +1 s and leaves only the event
        // at +0 s. The command's own tick at speed 2 then adds two, giving 3. Forward 1 goes from
        // +2 s to +3 s, giving four, and its tick adds the last two.
        assertTrue(run("replay rewind 2").contains("[chat] Rewound 2 seconds."));
        assertEquals(3, engine.getProcessedCount());
        assertTrue(run("replay forward 1").contains("[chat] Skipped forward 1 seconds."));
        assertEquals(6, engine.getProcessedCount());
    }
}
