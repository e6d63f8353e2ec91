/*
 * Exercises the storage side of replays: mapping a block box to 512-block regions and per-day file
 * paths, and decoding a .bin record stream against its .json list of states. It also covers
 * walking the files day by day from a start date and copying files from an HTTP base URL into the
 * local folder. The cloud tests use a JDK HttpServer over a temporary folder, and also a raw
 * socket that cuts every reply short.
 */
package cat.bud.block_replay.code.data;

import static cat.bud.block_replay.code.TestHost.block;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cat.bud.block_replay.code.TestHost;
import cat.bud.block_replay.code.replay.Replay;
import cat.bud.block_replay.code.replay.ReplayBlock;
import cat.bud.block_replay.code.replay.ReplayBlockBreak;
import cat.bud.block_replay.code.replay.ReplayBlockPlace;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The replay file layout, the reading of a .bin/.json pair, the day loop and the cloud download. */
class ReplayFilesTest {
    /**
     * State ids in the records are 1-based into this list: 1 is stone, 2 is oak stairs facing
     * north.
     */
    private static final List<String> STATES = List.of("{Name:\"minecraft:stone\"}",
            "{Name:\"minecraft:oak_stairs\",Properties:{facing:\"north\"}}");

    @BeforeEach
    void reset() throws Exception {
        TestHost.reset();
    }

    /**
     * Noon keeps the instant well inside its local day, so a one-hour clock change cannot move it
     * to a neighbouring date.
     */
    private static Date day(LocalDate date) {
        return new Date(TestHost.at(date + "T12:00"));
    }

    @Test
    void regionsCoverTheBoxAndNameTheirFiles() {
        // The arguments are min x, min z, max x, max z. With 512-block regions, -1 >> 9 is -1 and
        // 511 >> 9 is 0, while -513 >> 9 is -2 and 0 >> 9 is 0. That gives x in {-1, 0} and z in
        // {-2, -1, 0}, six regions.
        Set<ReplayIndex.Region> regions = ReplayIndex.regions((byte) 0, -1, -513, 511, 0);
        assertEquals(Set.of(ReplayIndex.region((byte) 0, -1, -2), ReplayIndex.region((byte) 0, -1, -1),
                ReplayIndex.region((byte) 0, -1, 0), ReplayIndex.region((byte) 0, 0, -2),
                ReplayIndex.region((byte) 0, 0, -1), ReplayIndex.region((byte) 0, 0, 0)), regions);
        // A box whose min x exceeds its max x yields no region; the corners are not swapped.
        assertTrue(ReplayIndex.regions((byte) 0, 600, 0, 0, 0).isEmpty());
        // Dimension byte 1 maps to the nether folder, and the name carries region x, region z and
        // the instant's date.
        String bin = ReplayIndex.region((byte) 1, -1, 2).bin(TestHost.at("2024-05-01T12:00")).getPath();
        assertTrue(bin.endsWith("replays/worlds/nether/r.-1.2.2024-05-01.bin"), bin);
    }

    @Test
    void aPairReadsBackSkippingDamagedBytesWithStatesByOneBasedId() throws Exception {
        File bin = new File("events/day.bin");
        File json = new File("events/day.json");
        long t = TestHost.at("2024-05-01T10:00");
        // A type-2 record of state 2 with NBT is followed by three stray bytes, a type-1 record of
        // state 1, and a type-3 record naming state 9, which the two-entry list lacks. The stray
        // bytes are skipped, so three replays come back.
        TestHost.writeDay(bin, json, STATES,
                block(2, t, 1, 64, -2, 2, "{Items:[]}"),
                new byte[]{5, 0, 0},
                block(1, t + 1, 3, 65, 4, 1, ""),
                block(3, t + 2, 5, 66, 6, 9, ""));
        List<Replay> replays = TestHost.read(bin, json);
        assertEquals(3, replays.size());
        ReplayBlockPlace place = (ReplayBlockPlace) replays.get(0);
        assertEquals("minecraft:oak_stairs[facing=north]", place.blockState().toString());
        assertEquals("{Items:[]}", place.tileNbt().toString());
        assertEquals(List.of(1, 64, -2), List.of(place.x, (int) place.y, place.z));
        ReplayBlockBreak broken = (ReplayBlockBreak) replays.get(1);
        assertEquals("minecraft:stone", broken.blockState().toString());
        assertEquals(t + 1, broken.time);
        assertArrayEquals(new byte[0], broken.rawTileNbt());
        // An unknown id does not stop reading; the failure appears only when blockState() is
        // called, as a NullPointerException naming the id.
        NullPointerException unknown = assertThrows(NullPointerException.class, ((ReplayBlock) replays.get(2))::blockState);
        assertEquals("Unknown block state ID: 9", unknown.getMessage());
    }

    @Test
    void streamingGoesDayByDayAndSkipsADayMissingAFile() throws Exception {
        ReplayIndex.Region index = ReplayIndex.region((byte) 0, 0, 0);
        LocalDate today = LocalDate.now();
        for (int back = 2; back >= 0; back--) {
            long time = TestHost.at(today.minusDays(back) + "T00:01");
            long at = day(today.minusDays(back)).getTime();
            TestHost.writeDay(index.bin(at), index.json(at), STATES, block(2, time, back, 64, 0, 1, ""), block(2, time, back, 65, 0, 1, ""));
        }
        // Without its .json, yesterday's .bin is not read, so the count is 2 + 0 + 2 = 4 and x
        // skips the value 1.
        Files.delete(index.json(day(today.minusDays(1)).getTime()).toPath());
        List<Replay> seen = new ArrayList<>();
        assertEquals(4, new ReplayFiles("").streamReplays(index, day(today.minusDays(2)), seen::add));
        assertEquals(List.of(2, 2, 0, 0), seen.stream().map(r -> ((ReplayBlock) r).x).toList());
    }

    @Test
    void streamingReadsEachLocalDayOnceAcrossClockChangesAndPastDamagedTails() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone decides local days and is JVM-wide, so it is swapped for one with clock
        // changes and restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            ReplayIndex.Region index = ReplayIndex.region((byte) 0, 0, 0);
            // The second day is the 23-hour spring change and the third the 25-hour autumn one;
            // the months between have no files.
            List<LocalDate> days = List.of(LocalDate.parse("2024-03-30"), LocalDate.parse("2024-03-31"), LocalDate.parse("2024-10-27"));
            for (int i = 0; i < days.size(); i++) {
                long at = day(days.get(i)).getTime();
                // Each day holds one event with x equal to its index, followed by three zero bytes
                // forming a damaged tail.
                TestHost.writeDay(index.bin(at), index.json(at), STATES, block(2, at, i, 64, 0, 1, ""), new byte[]{0, 0, 0});
            }
            List<Replay> seen = new ArrayList<>();
            new ReplayFiles("").streamReplays(index, day(days.get(0)), seen::add);
            assertEquals(List.of(0, 1, 2), seen.stream().map(r -> ((ReplayBlock) r).x).toList());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void cloudDownloadSavesFoundFilesAndLeavesMissingOnes() throws Exception {
        ReplayIndex.Region index = ReplayIndex.region((byte) 0, 3, -4);
        long today = System.currentTimeMillis();
        Path cloud = Path.of("cloud");
        // Only today's .bin is served, under the same worlds/normal/ path the local file uses; the
        // .json is absent from the cloud.
        Path served = cloud.resolve("worlds/normal/" + index.bin(today).getName());
        Files.createDirectories(served.getParent());
        Files.write(served, new byte[]{1, 2, 3});
        HttpServer server = TestHost.serve(cloud);
        try {
            new ReplayFiles(TestHost.url(server) + "/").downloadAll(Set.of(index), new Date(today), new AtomicBoolean(false), null);
        } finally {
            server.stop(0);
            TestHost.delete(cloud);
        }
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(index.bin(today).toPath()));
        assertFalse(index.json(today).exists());

        // A cloud that hangs up halfway through each body leaves no partial file behind.
        ReplayIndex.Region cut = ReplayIndex.region((byte) 0, 5, 5);
        try (ServerSocket dropping = new ServerSocket(0, 8, InetAddress.getLoopbackAddress())) {
            Thread.startVirtualThread(() -> {
                while (true) {
                    try (Socket socket = dropping.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        while (!request.readLine().isEmpty()) {
                        }
                        // The header promises six bytes, but only three follow before
                        // try-with-resources closes the socket, so each body ends early.
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 6\r\n\r\nabc".getBytes());
                    } catch (IOException e) {
                        // An IOException ends the loop, as when the server socket closes after the
                        // download returns.
                        return;
                    }
                }
            });
            new ReplayFiles("http://127.0.0.1:" + dropping.getLocalPort()).downloadAll(Set.of(cut), new Date(today), new AtomicBoolean(false), null);
        }
        assertFalse(cut.bin(today).exists() || cut.json(today).exists());
    }
}
