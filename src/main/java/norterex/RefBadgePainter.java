/*
 * Fills a rounded badge sized to the cell and, when arrowed, draws a slanted arrow-like band over
 * it in the stroke color. The width comes from GlyphBase and the height from GlyphBase's height,
 * capped by the cell. GC settings are saved first and restored in finally.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Paints a rounded badge, optionally with a glyph drawn on top of it.
 */
final class RefBadgePainter extends GlyphBase {

    // State

    private final boolean arrowed;

    private final Color fillColor;
    private final Color strokeColor;

    // Life cycle

    public RefBadgePainter(final boolean arrowed, final Color fillColor, final Color strokeColor, final int penWidth) {
        super(penWidth);
        this.arrowed = arrowed;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
    }

    // Overridden methods
    @Override
    public void paint(final int cellX, final int cellY, final int cellHeight, @NotNull final GC gc) {
        // Keeps a one-pixel margin above and below; e.g. height 16 in a 14-pixel cell gives 12.
        final int diameter = Math.min(height, cellHeight - 2);

        final Color bgColor = gc.getForeground();
        final Color fillColorOld = gc.getBackground();
        final int aaOld = gc.getAntialias();
        final int lineWidthOld = gc.getLineWidth();

        try {
            gc.setAntialias(SWT.ON);
            gc.setLineWidth(penWidth);

            // Badges 24 pixels or taller get rounder corners.
            final int cornerSize = diameter < 24 ? 4 : 6;
            gc.setBackground(fillColor);
            // Centered vertically; the extra pixel on width and height lets the fill reach the
            // badge's last row and column.
            gc.fillRoundRectangle(
                cellX,
                cellY + (cellHeight - diameter) / 2,
                width + 1,
                diameter + 1,
                cornerSize,
                cornerSize
            );

            gc.setBackground(strokeColor);
            gc.setForeground(strokeColor);
            final int centerY = cellY + cellHeight / 2;
            if (arrowed) {
                // Example: penWidth 1, diameter 20, width 16 gives min(10 - 8 + 6, 16 - 5) = 8.
                final int arrowSize = Math.min(diameter / 2 - 8 * penWidth + 6, width - 5 * penWidth);

                // For penWidth 1 this is cellX + 3; each extra pen unit moves the start 4 pixels
                // right.
                final int arrowX1 = cellX + 5 * penWidth - 2 - (penWidth - 1);
                final int arrowX2 = arrowX1 + arrowSize - 1;
                final int arrowY1 = centerY - arrowSize / 2 + (penWidth - 1) * 2;
                final int arrowY2 = arrowY1 + arrowSize;

                // The fill is a band running from lower-left to upper-right, its corners widened
                // by a pixel. The outline that follows traces the same band with a fifth point
                // squaring off the upper-right end.
                gc.fillPolygon(new int[]{
                    arrowX1 - 2 * penWidth, arrowY2,
                    arrowX1 + 1, arrowY2 + 2 * penWidth + 1,
                    arrowX2 + 2 * penWidth + 1, arrowY1 + 1,
                    arrowX2, arrowY1 - 2 * penWidth
                });
                gc.drawPolygon(new int[]{
                    arrowX1 - 2 * penWidth, arrowY2,
                    arrowX1, arrowY2 + 2 * penWidth,
                    arrowX2 + 2 * penWidth, arrowY1,
                    arrowX2 + 2 * penWidth, arrowY1 - 2 * penWidth,
                    arrowX2, arrowY1 - 2 * penWidth
                });
            }

        } finally {
            gc.setLineWidth(lineWidthOld);
            gc.setAntialias(aaOld);
            gc.setForeground(bgColor);
            gc.setBackground(fillColorOld);
        }
    }
}
