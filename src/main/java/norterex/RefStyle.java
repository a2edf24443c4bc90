/*
 * Paints a round marker whose size follows the cell, then restores the graphics context's colors
 * and antialiasing so that later painting in the cell is unaffected; its width is the fixed size
 * it was given.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * The dot in front of a branch label, in the branch's color: outlined when the branch tracks another one, with an arrow
 * up when it is ahead of it and one down when it is behind.
 */
final class RefStyle implements CellLayout {
    @NotNull
    private final Color fillColor;
    @NotNull
    private final Color markColor;
    private final boolean ahead;
    private final boolean behind;
    private final boolean tracked;
    private final int size;

    RefStyle(@NotNull Color fillColor, @NotNull Color markColor, boolean ahead, boolean behind, boolean tracked, int size) {
        this.fillColor = fillColor;
        this.markColor = markColor;
        this.ahead = ahead;
        this.behind = behind;
        this.tracked = tracked;
        this.size = size;
    }

    @Override
    public void paint(int x, int y, int cellHeight, @NotNull GC gc) {
        // Two thirds of the smaller of size and cell height, but at least 4: size 12 in an
        // 18-pixel row gives 8, placed 2 pixels in from x and 5 down from y.
        final int diameter = Math.max(4, Math.min(size, cellHeight) * 2 / 3);
        final int left = x + (size - diameter) / 2;
        final int top = y + (cellHeight - diameter) / 2;
        final int centerX = left + diameter / 2;
        final int centerY = top + diameter / 2;
        final Color oldBackground = gc.getBackground();
        final Color oldForeground = gc.getForeground();
        final int oldAntialias = gc.getAntialias();
        try {
            gc.setAntialias(SWT.ON);
            gc.setBackground(fillColor);
            gc.fillOval(left, top, diameter, diameter);
            gc.setForeground(markColor);
            // The polygons below are filled with the background color, so it is switched to the
            // mark color as well; the outline uses the foreground.
            gc.setBackground(markColor);
            if (tracked) {
                gc.drawOval(left, top, diameter, diameter);
            }
            // Half the arrow's base: each triangle's base is one pixel off the center, and it
            // points up for ahead and down for behind; with diameter 8 the arrow is 4 wide and 2
            // high.
            final int arrow = diameter / 4;
            if (ahead) {
                gc.fillPolygon(new int[]{centerX - arrow, centerY - 1, centerX + arrow, centerY - 1, centerX, centerY - 1 - arrow});
            }
            if (behind) {
                gc.fillPolygon(new int[]{centerX - arrow, centerY + 1, centerX + arrow, centerY + 1, centerX, centerY + 1 + arrow});
            }
        }
        finally {
            gc.setAntialias(oldAntialias);
            gc.setForeground(oldForeground);
            gc.setBackground(oldBackground);
        }
    }

    @Override
    public int getWidth() {
        return size;
    }
}
