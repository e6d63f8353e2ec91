/*
 * Stops natural mob spawning while a replay runs by cancelling NaturalSpawner's per-chunk,
 * per-category spawn pass at its start. The check is made on every call, so spawning resumes as
 * soon as ModMain reports no active replay.
 */
package cat.bud.block_replay.code.mixin;

import cat.bud.block_replay.code.ModMain;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NaturalSpawner.class)
public abstract class MobSpawnSuppressorMixin {
    @Inject(
        method = "spawnCategoryForChunk",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void blockReplay$cancelMobSpawn(
        MobCategory category,
        ServerLevel level,
        LevelChunk chunk,
        NaturalSpawner.SpawnPredicate spawnPredicate,
        NaturalSpawner.AfterSpawnCallback callback,
        CallbackInfo ci
    ) {
        // A missing mod instance counts as no replay, leaving vanilla spawning untouched.
        @Nullable ModMain instance = ModMain.getInstance();
        if (instance == null || !instance.isReplayActive()) {
            return;
        }

        ci.cancel();
    }
}
