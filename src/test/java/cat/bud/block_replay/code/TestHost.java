package cat.bud.block_replay.code;

import cat.bud.block_replay.code.engine.PlaybackSettings;
import cat.bud.block_replay.code.replay.Replay;
import cat.bud.block_replay.code.stream.ReplayInputStream;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.TagStringIO;
import net.minecraft.server.Main;

/**
 * The stand-in host that the tests share (one per JVM, as in the game), started in the test working
 * folder with a config that disables the cloud, and the replay files the tests write.
 */
public final class TestHost {
    public static final long SEED = 657299810L;
    public static final Main HOST = start();

    private TestHost() {
    }

    private static Main start() {
        try {
            delete(Path.of("config"));
            delete(Path.of("replays"));
            Files.createDirectories(Path.of("config"));
            Files.writeString(Path.of("config/blockreplay-mod.json"),
                    "{\"cloudBaseUrl\": \"\", \"glowDurationTicks\": 2, \"requiredSeed\": " + SEED + "}");
            return new Main(SEED);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops the engine, the caller's session and the replay files; settings back to defaults. */
    public static void reset() throws IOException {
        ModMain mod = ModMain.getInstance();
        mod.setPlaybackEngine(null);
        mod.getReplayLoading().set(false);
        mod.clearSession(HOST.player.getUUID());
        mod.getConfig().cloudBaseUrl = "";
        PlaybackSettings settings = mod.getPlaybackSettings();
        settings.setSpeedMultiplier(1.0f);
        settings.setSoundEnabled(true);
        settings.setGlowEnabled(true);
        settings.setBarEnabled(true);
        delete(Path.of("replays"));
    }

    /** What the commands print, each line run in its own tick. */
    public static synchronized String run(String... commands) {
        return capture(() -> {
            for (String command : commands) {
                HOST.tick(command);
            }
        });
    }

    /** Ticks until no replay is active (at most 20 s), and returns what was printed. */
    public static synchronized String tickUntilIdle() {
        return capture(() -> {
            long deadline = System.currentTimeMillis() + 20_000;
            while (ModMain.getInstance().isReplayActive() && System.currentTimeMillis() < deadline) {
                HOST.tick();
                sleep();
            }
        });
    }

    private static String capture(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        out.print(buffer);
        return buffer.toString();
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A loopback HTTP server answering GET /path with root/path, or 404 when there is none. */
    public static HttpServer serve(Path root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static long at(String localDateTime) {
        return LocalDateTime.parse(localDateTime).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * One block event as ReplayBlock reads it: class id (1 break, 2 place, 3 update), time, env,
     * x, short y, z, the 1-based state id in the day's table, and tile NBT given as SNBT ("" for none).
     */
    public static byte[] block(int id, long time, int x, int y, int z, int stateId, String snbt) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(id);
        out.writeLong(time);
        out.writeByte(0);
        out.writeInt(x);
        out.writeShort(y);
        out.writeInt(z);
        out.writeInt(stateId);
        ByteArrayOutputStream nbt = new ByteArrayOutputStream();
        if (!snbt.isEmpty()) {
            BinaryTagIO.writer().write(TagStringIO.get().asCompound(snbt), (DataOutput) new DataOutputStream(nbt));
        }
        out.writeInt(nbt.size());
        nbt.writeTo(out);
        return bytes.toByteArray();
    }

    /** Writes a .bin of the records and a .json table of the SNBT states, ids counted from 1. */
    public static void writeDay(File bin, File json, List<String> states, byte[]... records) throws IOException {
        Files.createDirectories(bin.toPath().getParent());
        JsonObject table = new JsonObject();
        for (int i = 0; i < states.size(); i++) {
            table.addProperty(states.get(i), i + 1);
        }
        Files.writeString(json.toPath(), table.toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] record : records) {
            out.write(record);
        }
        Files.write(bin.toPath(), out.toByteArray());
    }

    /** Reads a .bin/.json pair back the way ReplayFiles does. */
    public static List<Replay> read(File bin, File json) throws IOException {
        List<Replay> replays = new ArrayList<>();
        try (ReplayInputStream in = ReplayInputStream.replayInputStream(bin, json, 0)) {
            while (in.available() > 0) {
                replays.add(in.readReplay());
            }
        }
        return replays;
    }

    /** Stone placed at (i, 200, 0) for the i-th time, read back from a written file. */
    public static List<Replay> stones(long... times) throws IOException {
        byte[][] records = new byte[times.length][];
        for (int i = 0; i < times.length; i++) {
            records[i] = block(2, times[i], i, 200, 0, 1, "");
        }
        File bin = new File("events/stones.bin");
        File json = new File("events/stones.json");
        writeDay(bin, json, List.of("{Name:\"minecraft:stone\"}"), records);
        return read(bin, json);
    }

    public static void delete(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            }
        }
    }
}
