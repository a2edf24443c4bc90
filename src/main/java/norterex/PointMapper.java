package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

/**
 * Turns the graph positions of the rows being drawn into pixel points; rows count from the first row drawn,
 * from the bottom when the rows are mirrored.
 */
public final class PointMapper {
    private final int firstRowIndex;
    private final int offsetX;
    private final int offsetY;
    private final int size;
    private final int mirrorRowCount;

    public PointMapper(@NotNull CommitRefRow firstRow, int offsetX, int offsetY, int size, int mirrorRowCount) {
        this.firstRowIndex = firstRow.getRowIndex();
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.size = size;
        this.mirrorRowCount = mirrorRowCount;
    }

    /**
     * The point of a lane column in a row; {@code part} is 0 for the top of the row, 1 for its middle, 2 for its bottom.
     */
    @NotNull
    public Point map(int column, int row, int part) {
        int relativeRow = row - firstRowIndex;
        int y = relativeRow * size + part * size / 2;
        if (mirrorRowCount > 0) {
            y = mirrorRowCount * size - y;
        }
        return new Point(offsetX + column * size + size / 2, offsetY + y);
    }

    /** The width and height of one lane cell. */
    public int getSize() {
        return size;
    }
}
