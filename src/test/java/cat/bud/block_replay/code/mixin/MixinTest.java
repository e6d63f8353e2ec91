/*
 * Calls each suppressor mixin's handler by reflection while the mod is idle, loading and playing,
 * and records whether it cancelled its CallbackInfo. It then checks that the mixins config lists
 * both classes. Every argument but the last is left null; the last is the callback whose cancel
 * flag is read back.
 */
package cat.bud.block_replay.code.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cat.bud.block_replay.code.ModMain;
import cat.bud.block_replay.code.TestHost;
import cat.bud.block_replay.code.engine.PlaybackEngine;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The freeze: each injected handler cancels its call while a replay loads or runs. */
class MixinTest {
    private static boolean cancels(Class<?> mixin, Object target) throws Exception {
        Method handler = List.of(mixin.getDeclaredMethods()).stream()
                .filter(m -> m.getName().startsWith("blockReplay$")).findFirst().orElseThrow();
        handler.setAccessible(true);
        Object[] args = new Object[handler.getParameterCount()];
        // Built as cancellable, because Mixin's cancel() throws on a callback that is not.
        CallbackInfo ci = new CallbackInfo(handler.getName(), true);
        args[args.length - 1] = ci;
        handler.invoke(target, args);
        return ci.isCancelled();
    }

    private static List<Boolean> whileIdleLoadingAndPlaying(Class<?> mixin, Object target) throws Exception {
        TestHost.reset();
        ModMain mod = ModMain.getInstance();
        boolean idle = cancels(mixin, target);
        mod.getReplayLoading().set(true);
        boolean loading = cancels(mixin, target);
        mod.getReplayLoading().set(false);
        // An engine with no events still counts as a running replay.
        mod.setPlaybackEngine(new PlaybackEngine(TestHost.HOST.server.overworld(), List.of(), mod.getPlaybackSettings(), 1));
        boolean playing = cancels(mixin, target);
        TestHost.reset();
        return List.of(idle, loading, playing);
    }

    @Test
    void randomTicksAndNaturalSpawnsStopOnlyDuringAReplay() throws Exception {
        // An empty anonymous subclass gives the first handler a receiver. Invoking with null, as
        // for the spawn mixin, works only for a static method.
        assertEquals(List.of(false, true, true), whileIdleLoadingAndPlaying(BlockGrowthSuppressorMixin.class, new BlockGrowthSuppressorMixin() {
        }));
        assertEquals(List.of(false, true, true), whileIdleLoadingAndPlaying(MobSpawnSuppressorMixin.class, null));
    }

    @Test
    void bothAreListedInTheMixinsFile() throws Exception {
        JsonObject config = new Gson().fromJson(new InputStreamReader(
                MixinTest.class.getResourceAsStream("/blockreplay-mod.mixins.json")), JsonObject.class);
        assertEquals("cat.bud.block_replay.code.mixin", config.get("package").getAsString());
        String mixins = config.get("mixins").toString();
        assertTrue(mixins.contains("\"BlockGrowthSuppressorMixin\"") && mixins.contains("\"MobSpawnSuppressorMixin\""), mixins);
    }
}
