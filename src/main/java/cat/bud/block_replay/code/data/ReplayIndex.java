/*
 * Names the storage path for one replay key and one day: a sealed base with two kinds of key, a
 * region of a world environment or a free-form domain and value pair. Each subclass builds a base
 * path from its key plus the day formatted as yyyy-MM-dd in the default time zone, creating the
 * directory on each call, and bin and json append the two extensions. equals and hashCode use only
 * the key fields, so indices can be collected in sets such as the one regions returns and passed
 * to ReplayFiles.
 */
package cat.bud.block_replay.code.data;

import cat.bud.block_replay.code.util.EnvironmentHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract sealed class ReplayIndex permits ReplayIndex.Region, ReplayIndex.Custom {

    private static final @NotNull String ROOT = "replays";

    /**
     * time is in epoch milliseconds; only its local calendar day appears in the name, so any two
     * times on the same day map to the same file.
     */
    protected abstract @NotNull File file(final long time);

    public final @NotNull File bin(final long time) {
        // The absolute path resolves against the working directory, matching the ./replays root
        // that ReplayFiles strips to build download URLs.
        return new File(this.file(time).getAbsolutePath() + ".bin");
    }

    public final @NotNull File json(final long time) {
        return new File(this.file(time).getAbsolutePath() + ".json");
    }

    public static final class Region extends ReplayIndex {

        public final byte env;
        public final int rx;
        public final int rz;

        /**
         * Instances come only from the static factories below.
         */
        private Region(final byte env, final int rx, final int rz) {
            this.env = env;
            this.rx = rx;
            this.rz = rz;
        }

        @Override
        protected @NotNull File file(final long time) {
            // mkdirs runs on every lookup, even for reads, so merely asking for a day's path
            // creates the environment folder.
            final File directory = new File("./replays", "worlds/" + EnvironmentHelper.envName(env));
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
            // Example: rx 3 and rz -1 give a base name "r.3.-1." followed by the day; a new
            // SimpleDateFormat per call avoids sharing that class, which is not thread-safe,
            // across download threads.
            return new File(
                directory,
                "r." + rx + "." + rz + "." + new SimpleDateFormat("yyyy-MM-dd").format(time)
            );
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass()) return false;
            final Region region = (Region) o;
            return env == region.env && rx == region.rx && rz == region.rz;
        }

        @Override
        public int hashCode() {
            // Mixes the three key fields with the usual 31 multiplier, consistent with equals.
            int result = env;
            result = 31 * result + rx;
            result = 31 * result + rz;
            return result;
        }

        @Override
        public String toString() {
            return "Region{" +
                "env=" + env +
                ", rx=" + rx +
                ", rz=" + rz +
                '}';
        }

    }

    public static final class Custom extends ReplayIndex {

        public final @NotNull String domain;
        public final @NotNull String value;

        private Custom(final @NotNull String domain, final @NotNull String value) {
            this.domain = domain;
            // Rejecting "/" keeps value to a single file name, so it cannot add subfolders to the
            // path.
            if (value.contains("/"))
                throw new IllegalArgumentException("Custom index cannot contain '/'");
            this.value = value;
        }

        @Override
        protected @NotNull File file(final long time) {
            // Each domain gets its own folder under customs.
            final File directory = new File(new File("./replays", "customs/"), this.domain);
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
            return new File(
                directory,
                this.value + "." + new SimpleDateFormat("yyyy-MM-dd").format(time)
            );
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass()) return false;
            final Custom custom = (Custom) o;
            return domain.equals(custom.domain) && value.equals(custom.value);
        }

        @Override
        public int hashCode() {
            int result = domain.hashCode();
            result = 31 * result + value.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "Custom{" +
                "domain='" + domain + '\'' +
                ", value='" + value + '\'' +
                '}';
        }

    }

    public static @NotNull Region region(final byte env, final int rx, final int rz) {
        return new Region(env, rx, rz);
    }

    public static @NotNull Set<@NotNull Region> regions(
        final byte env,
        final int blockMinX,
        final int blockMinZ,
        final int blockMaxX,
        final int blockMaxZ
    ) {
        // Bounds are inclusive block coordinates; if a minimum exceeds its maximum the loops do
        // not run and the set is empty.
        final int minRx = blockToRegion(blockMinX);
        final int maxRx = blockToRegion(blockMaxX);
        final int minRz = blockToRegion(blockMinZ);
        final int maxRz = blockToRegion(blockMaxZ);

        final Set<Region> regions = new HashSet<>();

        for (int x = minRx; x <= maxRx; x++)
            for (int z = minRz; z <= maxRz; z++)
                regions.add(region(env, x, z));

        // The result is read-only, and duplicates cannot arise because each region coordinate pair
        // is visited once.
        return Collections.unmodifiableSet(regions);
    }

    public static @NotNull Custom custom(
        final @NotNull String domain,
        final @NotNull String value
    ) {
        return new Custom(domain, value);
    }

    public static int blockToRegion(final int blockCoord) {
        // An arithmetic shift floors division by 512, so negative blocks land correctly: 511 gives
        // 0, 512 gives 1, -1 gives -1 and -513 gives -2.
        return blockCoord >> 9;
    }

}
