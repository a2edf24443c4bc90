package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

    /** The image the layout paints, or null when it paints no single image. */
    @Nullable
    default Image getImage() {
        return null;
    }

    default void layout(int x, int y, int cellHeight, @NotNull GC gc) {
        paint(x, y, cellHeight, gc);
    }
}
