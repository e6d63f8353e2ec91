package cat.bud.block_replay.code.command;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One player's replay setup: the boxes to replay (area in), the boxes to leave out (area out) and
 * the time range. Start and end are unset at first.
 */
public final class ReplaySession {
    @NotNull
    private final List<Area> inAreas = new ArrayList<>();

    @NotNull
    private final List<Area> outAreas = new ArrayList<>();

    @Nullable
    private Date start;

    @Nullable
    private Date end;

    @NotNull
    public List<Area> getInAreas() {
        return this.inAreas;
    }

    @NotNull
    public List<Area> getOutAreas() {
        return this.outAreas;
    }

    @Nullable
    public Date getStart() {
        return this.start;
    }

    public void setStart(@Nullable Date start) {
        this.start = start;
    }

    @Nullable
    public Date getEnd() {
        return this.end;
    }

    public void setEnd(@Nullable Date end) {
        this.end = end;
    }

    /**
     * Inclusive block box; each min is at most its max.
     */
    public record Area(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    }
}
