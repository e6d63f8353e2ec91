// Stand-in for Minecraft's MinecraftServer: the overworld and the tasks queued for the next tick.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ServerLevel overworld;

    public MinecraftServer(long seed) {
        this.overworld = new ServerLevel(this, Level.OVERWORLD, seed);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** Queues the task; the server thread runs it at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runQueuedTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }
}
