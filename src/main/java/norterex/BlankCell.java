/*
 * Paints an outlined square, half the glyph's width on each side, centered in the cell in the
 * color given at construction.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * The glyph of the group of local branches: an outlined square in the given color.
 */
public final class BlankCell extends GlyphBase {
    private final Color color;

    public BlankCell(Color color, int size) {
        super(size);
        this.color = color;
    }

    @Override
    public void paint(int x, int y, int cellHeight, @NotNull GC gc) {
        // The GC's foreground is restored in finally, so later painting keeps its own color.
        final Color foreground = gc.getForeground();
        try {
            gc.setForeground(color);
            gc.setLineWidth(lineWidth);
            // A width of 16 and a cell height of 20 give a side of 8, placed 4 in from the left
            // and 6 down from the top.
            final int side = width / 2;
            gc.drawRectangle(x + (width - side) / 2, y + (cellHeight - side) / 2, side, side);
        } finally {
            gc.setForeground(foreground);
        }
    }
}
