/*
 * Paints an inner cell layout followed by an arrow icon, and reports the combined size so the cell
 * reserves room for both parts.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

class DecoratedPainter implements CellLayout {
    final CellLayout inner;
    final ArrowIcon decorator;

    DecoratedPainter(GraphColumnRenderer owner, CellLayout inner, ArrowIcon decorator) {
        this.inner = inner;
        this.decorator = decorator;
    }

    @Override
    public void paint(int x, int y, int width, @NotNull GC gc) {
        this.inner.paint(x, y, width, gc);
        // The decorator follows the inner content after a 4 pixel gap.
        x += this.inner.getWidth();
        x += 4;
        this.decorator.paint(x, y, width, gc);
    }

    @Override
    public int getWidth() {
        // Must match the offsets used in paint: an inner width of 30 gives 30 plus the 4 pixel gap
        // plus the icon width.
        return this.inner.getWidth() + 4 + this.decorator.getWidth();
    }

    @Override
    public int getHeight() {
        // The two parts sit side by side, so the cell is as tall as the taller one.
        return Math.max(this.inner.getHeight(), this.decorator.getHeight());
    }
}
