package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class Sizes {
    /** Minimal width of a ref column, in line heights. */
    static final int rowUnit = 8;

    private Sizes() {
    }

    @NotNull
    static Point preferredSize(@NotNull Control control) {
        return control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    }

    /**
     * Sets the bounds of a control of the given size inside an area, aligned vertically and horizontally.
     */
    static void place(@NotNull Control control, int width, int height, int areaX, int areaY, int areaWidth, int areaHeight,
                      @NotNull Alignment vertical, @NotNull Alignment horizontal) {
        final int w = horizontal == Alignment.FILL ? areaWidth : Math.min(width, areaWidth);
        final int h = vertical == Alignment.FILL ? areaHeight : Math.min(height, areaHeight);
        control.setBounds(areaX + offset(horizontal, w, areaWidth), areaY + offset(vertical, h, areaHeight), w, h);
    }

    private static int offset(@NotNull Alignment alignment, int size, int available) {
        return switch (alignment) {
            case CENTER -> (available - size) / 2;
            case END -> available - size;
            default -> 0;
        };
    }
}
