package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A lane of the drawn commit graph, from a child row ({@link #getSource()}) down to a parent row ({@link #getTarget()}).
 */
public interface GraphLayer {
    @NotNull
    LaneNode getSource();

    @NotNull
    LaneNode getTarget();

    /**
     * The lane this one continues, if any.
     */
    @Nullable
    GraphLayer getPrevious();

    @Nullable
    GraphLayer getParent();

    @NotNull
    LaneNode getChild();

    @NotNull
    LaneNode getRow();

    @NotNull
    ColumnSlot columnSlot();

    /**
     * The first and last row the lane passes, or null while it is not laid out.
     */
    @Nullable
    Integer getFirstRow();

    @Nullable
    Integer getLastRow();

    int getPosition(@NotNull LaneNode row, @NotNull Side side);

    /**
     * The kind of segment the lane has at the row, or null if it does not pass the row.
     */
    @Nullable
    SegmentType getSegment(@NotNull LaneNode row);

    /**
     * Adds the segments of the lane between the two rows to the path builder and returns how many it added.
     */
    int draw(@NotNull LaneNode firstRow, @NotNull LaneNode lastRow, @NotNull PointMapper mapper, @NotNull PathBuilder pathBuilder);
}
