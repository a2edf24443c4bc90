package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Something painted into a cell of a table or graph row: it has a size and paints itself at a position.
 */
public interface CellLayout {
    /** Paints at x, y into a cell of the given height. */
    void paint(int x, int y, int cellHeight, @NotNull GC gc);

    int getWidth();

    default int getHeight() {
        return getWidth();
    }

    default int getColumnWidth() {
        return getWidth();
    }

    default int getSize() {
        return Math.max(getWidth(), getHeight());
    }

    default int width() {
        return getWidth();
    }

    default void draw(int x, int y, int cellHeight, @NotNull GC gc) {
        paint(x, y, cellHeight, gc);
    }

    default void layout(int x, int y, int cellHeight, @NotNull GC gc) {
        paint(x, y, cellHeight, gc);
    }
}
