package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * A square glyph of the given size; subclasses paint it, the base glyph is blank and serves to measure.
 */
public class GlyphBase implements CellLayout {
    protected final int width;
    protected final int height;
    protected final int lineWidth;
    protected final int penWidth;

    public GlyphBase(int size) {
        this.width = size;
        this.height = size;
        this.lineWidth = Math.max(1, size / 12);
        this.penWidth = lineWidth;
    }

    @Override
    public void paint(int x, int y, int cellHeight, @NotNull GC gc) {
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
