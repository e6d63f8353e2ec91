// Stand-in for the dedicated server together with Fabric Loader: it does the host's part and no
// more. It reads fabric.mod.json from the classpath, calls each entrypoint listed there, fires
// CommandRegistrationCallback with its dispatcher, then ticks 20 times a second: it runs queued
// tasks, runs each line read from standard input as a command of one operator player (permission
// level 4) in the overworld, and fires END_SERVER_TICK. When input ends, it goes on ticking until
// ModMain reports no replay active, then exits. The world's seed is the system property "seed".
package net.minecraft.server;

import cat.bud.block_replay.code.ModMain;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class Main {
    private static final String END_OF_INPUT = "\u0000end";

    public final MinecraftServer server;
    public final ServerPlayer player = new ServerPlayer(UUID.randomUUID());
    public final CommandSourceStack source;
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Main(long seed) throws Exception {
        server = new MinecraftServer(seed);
        server.overworld().players().add(player);
        source = new CommandSourceStack(player, server.overworld(), 4);
        JsonObject mod;
        try (var in = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = new Gson().fromJson(in, JsonObject.class);
        }
        Language.load(mod.get("id").getAsString());
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (Object entrypoint : create(entrypoints, "main")) {
            ((ModInitializer) entrypoint).onInitialize();
        }
        for (Object entrypoint : create(entrypoints, "client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
        FabricDataGenerator generator = new FabricDataGenerator();
        for (Object entrypoint : create(entrypoints, "fabric-datagen")) {
            ((DataGeneratorEntrypoint) entrypoint).onInitializeDataGenerator(generator);
        }
        System.out.println("[host] data generation created " + generator.getPacks().size() + " pack(s)");
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {
        }, Commands.CommandSelection.DEDICATED);
    }

    /** Creates the classes listed under one kind of entrypoint, printing each name. */
    private static List<Object> create(JsonObject entrypoints, String kind) throws Exception {
        List<Object> created = new ArrayList<>();
        for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
            System.out.println("[host] " + kind + " entrypoint " + name.getAsString());
            created.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
        }
        return created;
    }

    /** Runs one typed line as the operator's command; a syntax error prints its message. */
    public int command(String line) {
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            player.sendSystemMessage(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /** One server tick: the queued tasks, then the given command lines, then END_SERVER_TICK. */
    public void tick(String... lines) {
        server.runQueuedTasks();
        for (String line : lines) {
            command(line);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    public static void main(String[] args) throws Exception {
        Main host = new Main(Long.getLong("seed", 0L));
        System.out.println("[host] world seed " + host.server.overworld().getSeed() + "; type commands such as: replay help");
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    input.add(line);
                }
            } catch (Exception e) {
                System.out.println("[host] standard input failed: " + e.getMessage());
            }
            input.add(END_OF_INPUT);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        boolean inputEnded = false;
        while (!inputEnded || ModMain.getInstance().isReplayActive()) {
            long next = System.nanoTime() + 50_000_000L;
            List<String> lines = new ArrayList<>();
            input.drainTo(lines);
            inputEnded |= lines.remove(END_OF_INPUT);
            host.tick(lines.stream().filter(l -> !l.isBlank()).toArray(String[]::new));
            Thread.sleep(Math.max(0L, (next - System.nanoTime()) / 1_000_000L));
        }
        System.out.println("[host] input ended and no replay is active; stopping");
    }
}
