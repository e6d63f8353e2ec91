// Stand-in for Minecraft's NaturalSpawner, the target of MobSpawnSuppressorMixin. The stand-in
// host spawns no mobs.
package net.minecraft.world.level;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    public interface SpawnPredicate {
    }

    public interface AfterSpawnCallback {
    }
}
