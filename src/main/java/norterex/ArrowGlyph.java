/*
 * Draws a fixed-colour polygon outline: a bar with beveled ends and a stepped bump on its upper
 * edge, sized from the inherited width, height and lineWidth. The GC's antialias and foreground
 * are restored in finally, even if drawing throws.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

public final class ArrowGlyph extends GlyphBase {
    private final Color color;

    public ArrowGlyph(Color color, int viewSize) {
        super(viewSize);
        this.color = color;
    }

    @Override
    public void paint(int x, int y, int w, @NotNull GC gc) {
        int antialias = gc.getAntialias();
        Color foreground = gc.getForeground();
        try {
            gc.setAntialias(1);
            gc.setLineWidth(lineWidth);
            int arrowTop = y + w / 2 - 3 + lineWidth;
            int d4 = width / 8;
            int d8 = height / 8;
            // offset centres the bump between the bevels; for width 16 and height 16, d4 = 2, d8 =
            // 2 and offset = 3, so the bump's base runs from x+5 to x+11 on a bar from x to x+15.
            int offset = (width - 4 * d4 - d8) / 2;
            gc.setForeground(this.color);
            gc.drawPolygon(new int[]{x, arrowTop + d4, x + d4, arrowTop, x + d4 + offset, arrowTop, x + d4 + offset, arrowTop - d4, x + 2 * d4 + offset,
                    arrowTop - 2 * d4, x + 2 * d4 + offset + d8, arrowTop - 2 * d4, x + 3 * d4 + offset + d8, arrowTop - d4, x + 3 * d4 + offset + d8,
                    arrowTop, x + width - d4 - 1, arrowTop, x + width - 1, arrowTop + d4, x + width - 1, arrowTop + d4 + d8, x + width - d4 - 1,
                    arrowTop + 2 * d4 + d8, x + d4, arrowTop + 2 * d4 + d8, x, arrowTop + d4 + d8});
        } finally {
            gc.setAntialias(antialias);
            gc.setForeground(foreground);
        }
    }
}
