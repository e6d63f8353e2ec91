/*
 * Fetches per-day replay files from an optional cloud base URL into the local replays folder and
 * reads them back as Replay records. downloadAll and streamReplays both walk each local day from
 * the end of the launch day to the end of tomorrow, asking a ReplayIndex for that day's .bin and
 * .json paths. Downloads run on one static pool of eight daemon threads, and tryDownloadFromCloud
 * turns a path under ./replays into a URL and retries failed requests. Streaming reads only days
 * where both files exist, and both methods stop early when the caller's interrupter flag is set.
 */
package cat.bud.block_replay.code.data;

import cat.bud.block_replay.code.replay.Replay;
import cat.bud.block_replay.code.stream.ReplayInputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ReplayFiles {

    private static final @NotNull Logger LOGGER = LoggerFactory.getLogger(ReplayFiles.class);
    /**
     * One client serves every instance, with a 15 second connect timeout on top of the 30 second
     * per-request timeout set below.
     */
    private static final @NotNull HttpClient HTTP_CLIENT = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(15))
        .version(HttpClient.Version.HTTP_1_1)
        .build();

    private static final int MAX_CONCURRENT = 8;
    /**
     * The semaphore and the pool are static, so all instances and all concurrent downloadAll calls
     * share the same eight threads and eight request permits.
     */
    private static final @NotNull Semaphore DOWNLOAD_SEMAPHORE = new Semaphore(MAX_CONCURRENT);
    private static final @NotNull ExecutorService DOWNLOAD_POOL =
        Executors.newFixedThreadPool(MAX_CONCURRENT, r -> {
            final Thread t = new Thread(r, "replay-download");
            // Daemon threads do not keep the JVM running once the game exits, even with downloads
            // queued.
            t.setDaemon(true);
            return t;
        });
    private static final int MAX_RETRIES = 3;
    /**
     * Must name the same folder ReplayIndex writes under, or the prefix check in
     * tryDownloadFromCloud rejects every file.
     */
    private static final @NotNull String LOCAL_ROOT = "./replays";

    private final @Nullable String cloudBaseUrl;

    public ReplayFiles(@Nullable String cloudBaseUrl) {
        if (cloudBaseUrl != null && cloudBaseUrl.endsWith("/"))
            cloudBaseUrl = cloudBaseUrl.substring(0, cloudBaseUrl.length() - 1);
        // Both null and an empty string end as null, which turns downloadAll and
        // tryDownloadFromCloud into no-ops.
        this.cloudBaseUrl = cloudBaseUrl == null || cloudBaseUrl.isEmpty() ? null : cloudBaseUrl;
    }

    public ReplayFiles() {
        this(null);
    }

    public void downloadAll(
        final @NotNull Set<? extends ReplayIndex> indices,
        final @NotNull Date launch,
        final @NotNull AtomicBoolean interrupter,
        final @Nullable BiConsumer<AtomicInteger, Integer> progressCallback
    ) {
        if (cloudBaseUrl == null) return; // cloud not configured

        final List<File> filesToDownload = new ArrayList<>();
        final long dayMs = dayEnd(launch).getTime();
        // Example: launched on the 3rd and run on the 5th, the walk covers the 3rd through the
        // 6th, so up to eight files are queued per index.
        final long tomorrow = dayEnd(new Date()).getTime() + Duration.ofDays(1).toMillis();

        for (final ReplayIndex index : indices) {
            // Each step goes to the end of the next local day; a fixed 24 hours would skip or
            // repeat the day of a clock change.
            for (long d = dayMs; d <= tomorrow; d = dayEnd(new Date(d + 1)).getTime()) {
                final File binFile = index.bin(d);
                final File jsonFile = index.json(d);
                // Only files missing locally are queued, so a file already on disk is never
                // fetched again, complete or not.
                if (!binFile.exists()) filesToDownload.add(binFile);
                if (!jsonFile.exists()) filesToDownload.add(jsonFile);
            }
        }

        if (filesToDownload.isEmpty()) return;

        final int total = filesToDownload.size();

        LOGGER.info("Downloading {} files from cloud...", total);

        final AtomicInteger done = new AtomicInteger(0);
        // The callback gets the live counter, not a snapshot, so it can poll progress while the
        // tasks run.
        if (progressCallback != null) progressCallback.accept(done, total);

        // spawn futures using the shared pool
        final CompletableFuture<?>[] futures = filesToDownload.stream()
            .map(file ->
                CompletableFuture.runAsync(() -> {
                    // The flag is checked per task; a cancelled task still increments done, so the
                    // counter always reaches total.
                    if (!interrupter.get())
                        tryDownloadFromCloud(file);

                    final int completed = done.incrementAndGet();

                    if (completed % 200 == 0 || completed == total)
                        LOGGER.info("Download progress: {}/{}", completed, total);
                }, DOWNLOAD_POOL)
            )
            .toArray(CompletableFuture[]::new);

        // Blocks the caller until every queued task has run; tryDownloadFromCloud logs its own
        // failures, so join here does not fail because of download errors.
        CompletableFuture.allOf(futures).join();

        LOGGER.info("Cloud download batch complete.");
    }

    public long streamReplays(
        final @NotNull ReplayIndex index,
        final @NotNull Date launch,
        final @NotNull Consumer<Replay> consumer,
        final @NotNull AtomicBoolean interrupter
    ) {
        final AtomicLong count = new AtomicLong(0);
        // Uses the same day walk as downloadAll, so both visit the same set of files.
        final AtomicLong day = new AtomicLong(dayEnd(launch).getTime());
        final long tomorrow = dayEnd(new Date()).getTime() + Duration.ofDays(1).toMillis();

        while (day.get() <= tomorrow) {
            // An interrupt returns -1 and drops the count of replays already passed to the
            // consumer.
            if (interrupter.get()) return -1;

            final long _day = day.get();

            final File binFile = index.bin(_day);
            final File jsonFile = index.json(_day);

            // A day with only one of the two files is skipped silently.
            if (binFile.exists() && jsonFile.exists()) {
                // FileNotFoundException is ignored so that a file deleted between the exists check
                // and this open is treated like a missing day.
                try (final ReplayInputStream input = ReplayInputStream.replayInputStream(binFile, jsonFile, _day)) {
                    // Records are read until available reports no bytes left.
                    while (input.available() > 0) {
                        if (interrupter.get()) return -1;
                        count.incrementAndGet();
                        consumer.accept(input.readReplay());
                    }
                } catch (FileNotFoundException ignored) {
                } catch (IOException | RuntimeException e) {
                    // Damaged bytes with no record after them end the read with an unchecked error.
                    LOGGER.warn("Error reading replay file: {}", binFile.getAbsolutePath(), e);
                }
            }

            // Adding one millisecond crosses into the next day, and dayEnd snaps to that day's
            // last millisecond.
            day.set(dayEnd(new Date(_day + 1)).getTime());
        }

        // The number of replays handed to the consumer across all days.
        return count.get();
    }

    public long streamReplays(
        final @NotNull ReplayIndex index,
        final @NotNull Date launch,
        final @NotNull Consumer<Replay> consumer
    ) {
        // A fresh flag that nothing else holds, so this call always runs to the end.
        return streamReplays(index, launch, consumer, new AtomicBoolean(false));
    }

    public @NotNull CompletableFuture<Long> streamReplaysAsync(
        final @NotNull ReplayIndex index,
        final @NotNull Date launch,
        final @NotNull Consumer<Replay> consumer,
        final @NotNull AtomicBoolean interrupter
    ) {
        // With no executor given, this runs on the common ForkJoinPool, and the consumer is called
        // on that thread.
        return CompletableFuture.supplyAsync(() -> streamReplays(index, launch, consumer, interrupter));
    }

    /**
     * Resolves a local file path to its relative portion under {@link #LOCAL_ROOT}
     * and attempts to download it from the configured cloud base URL.
     *
     * <p>Root prefix stripping uses canonical paths for cross-platform correctness.
     * Path mismatches are logged as warnings but never cause exceptions.
     *
     * <p>Multiple concurrent requests are throttled by {@link #DOWNLOAD_SEMAPHORE}.
     * On download failure, retries up to {@link #MAX_RETRIES} times with
     * linear backoff. Logs each attempt.
     */
    private void tryDownloadFromCloud(final @NotNull File localFile) {
        // Another task or an earlier batch may have written the file already, in which case no
        // request is made.
        if (cloudBaseUrl == null || localFile.exists()) return;

        final String absolutePath;
        final String rootPath;
        try {
            absolutePath = localFile.getCanonicalPath();
            rootPath = new File(LOCAL_ROOT).getCanonicalPath();
        } catch (IOException e) {
            LOGGER.warn("Failed to resolve canonical path for {}: {}", localFile, e.getMessage());
            return;
        }

        // Canonical paths resolve "." and "..", so a file under the same folder matches even when
        // it was built from a differently written path.
        if (!absolutePath.startsWith(rootPath)) {
            LOGGER.warn("Path mismatch — file: {} does not start with root: {}", absolutePath, rootPath);
            return;
        }

        // Example: root /srv/game/replays and file /srv/game/replays/customs/d/v.bin give
        // customs/d/v.bin; Windows backslashes become slashes first.
        final String relativePath = absolutePath.substring(rootPath.length())
            .replace('\\', '/')
            .replaceFirst("^/", "");

        final String url = cloudBaseUrl + "/" + relativePath;

        for (int attempt = 1; attempt <= MAX_RETRIES; attempt++) {
            try {
                // The permit covers only the request and the file write; the finally below
                // releases it before the backoff sleep.
                DOWNLOAD_SEMAPHORE.acquire();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                LOGGER.warn("Download interrupted: {}", url);
                return;
            }
            try {
                final HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .timeout(Duration.ofSeconds(30))
                    .GET()
                    .build();

                final HttpResponse<InputStream> response = HTTP_CLIENT.send(request,
                    HttpResponse.BodyHandlers.ofInputStream());

                // A 200 writes the body to disk, a 404 ends at once with no retry, and any other
                // status is logged and retried.
                if (response.statusCode() == 200) {
                    // noinspection ResultOfMethodCallIgnored
                    localFile.getParentFile().mkdirs();
                    try (final InputStream in = response.body();
                         final FileOutputStream out = new FileOutputStream(localFile)) {
                        in.transferTo(out);
                    } catch (IOException e) {
                        // A partial file would count as present and never be fetched again.
                        // noinspection ResultOfMethodCallIgnored
                        localFile.delete();
                        throw e;
                    }
                    LOGGER.info("Download success: {}", url);
                    return;
                } else if (response.statusCode() == 404) {
                    return;
                } else {
                    LOGGER.warn("Download failed: {} (HTTP {}, attempt {}/{})", url, response.statusCode(), attempt, MAX_RETRIES);
                }
            } catch (Exception e) {
                LOGGER.warn("Download failed: {} ({}, attempt {}/{})", url, e.getMessage(), attempt, MAX_RETRIES);
            } finally {
                DOWNLOAD_SEMAPHORE.release();
            }
            if (attempt < MAX_RETRIES) {
                try {
                    // Linear backoff: one second after the first attempt and two after the second,
                    // with no sleep after the last.
                    Thread.sleep(1000L * attempt);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Returns the same local day at 23:59:59.999 in the system default zone, its last millisecond.
     * Date holds milliseconds, so the nanoseconds below them are dropped.
     */
    public static @NotNull Date dayEnd(final @NotNull Date date) {
        return Date.from(
            LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault())
                .withHour(23)
                .withMinute(59)
                .withSecond(59)
                .withNano(999_999_999)
                .atZone(ZoneId.systemDefault())
                .toInstant()
        );
    }

}
