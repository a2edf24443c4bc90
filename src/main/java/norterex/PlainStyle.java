package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * An empty glyph: keeps the space of a lane free in front of a label that has no node of its own.
 */
final class PlainStyle implements CellLayout {
    private final int width;
    private final int height;

    PlainStyle(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void paint(int x, int y, int cellHeight, @NotNull GC gc) {
        // nothing to paint: the glyph only takes up space
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
