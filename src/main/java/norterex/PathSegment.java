package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A piece of a lane path in the commit graph: how it is drawn and the cell (column, row and lane) it leads to.
 */
public final class PathSegment {
    @NotNull
    private final SegmentType type;
    private final int column;
    private final int row;
    private final int lane;

    public PathSegment(@NotNull SegmentType type, int column, int row, int lane) {
        this.type = type;
        this.column = column;
        this.row = row;
        this.lane = lane;
    }

    @NotNull
    public SegmentType getType() {
        return type;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public int getLane() {
        return lane;
    }
}
