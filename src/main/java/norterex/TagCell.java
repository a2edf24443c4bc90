/*
 * Paints a tag-shaped marker, a box with a point at its bottom centre, and records the cell's
 * extent. The fill depends on whether the indicator's action is enabled. layoutCell passes a
 * non-null style as the in_heat flag; when that is false, drawTag draws nothing but still returns
 * the x the shape would end at.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TagCell extends ColumnCell {
    @NotNull
    private final ActionHandler indicator;

    public static int drawTag(final int start, final int y, final int cell_size, final boolean enabled, final boolean in_heat, final GC gc) {
        final Color old_fg = gc.getForeground();
        final Color old_bg = gc.getBackground();

        Color mid_color = null;
        // An enabled tag fills with TAG_COLOR. A disabled one uses a 0.25 blend of system colour
        // 25 with it, and the outline is the fill blended 0.33 with system colour 24.
        if (in_heat) {
            if (enabled) {
                mid_color = ColorPalette.TAG_COLOR;
            } else {
                mid_color = ColorPalette.blend(
                        gc.getDevice().getSystemColor(25),
                        ColorPalette.TAG_COLOR, 0.25);
            }

            gc.setBackground(mid_color);
            gc.setForeground(ColorPalette.blend(
                    mid_color, gc.getDevice().getSystemColor(24), 0.33));
        }
        int padding = 2;
        // For cell size 20 at y = 0: msize 5, top 2, notch row 13, bottom 18, w = 11*17/10 = 18,
        // notch from x 6 to 11, right edge 18, return 23.
        final int msize = (cell_size - 2 * padding) / 3;
        final int yspadding = y + padding;
        final int top_y = yspadding + padding;
        final int bottom_y = y + cell_size - padding;
        final int mid_y = bottom_y - msize;
        final int mid_py = mid_y - padding;
        final int w = (mid_y - yspadding) * 17 / 10;
        final int left_x = start;
        final int left_px = start + padding;
        final int mid_x = start + (w - msize) / 2;
        final int mid_xx = mid_x + msize;
        final int right_x = start + w;
        final int right_px = right_x - padding;
        if (in_heat) {
            gc.setLineWidth(1);
            // tag outline with a notch at the bottom
            final int[] points = new int[]{left_px + 1, yspadding, left_x, top_y + 1,
                    left_x, mid_py, left_px, mid_y, mid_x, mid_y, mid_x, bottom_y,
                    mid_xx, mid_y, right_px, mid_y, right_x, mid_py, right_x, top_y, right_px, yspadding};
            // The notch vertices come from mid_x, mid_xx and bottom_y; the other vertices trace
            // the box with corners cut by padding.
            gc.fillPolygon(points);
            // For the outline, the first vertex moves one pixel left and the second one pixel up
            // relative to the fill.
            points[0]--;
            points[3]--;
            gc.drawPolygon(points);
        }

        // mid_color is non-null only when in_heat, so the colours are restored only when they were
        // changed.
        if (mid_color != null) {
            gc.setBackground(old_bg);
            gc.setForeground(old_fg);
        }

        // Leaves a 5px gap after the tag's right edge.
        return right_x + 5;
    }

    public TagCell(@NotNull final CommitRefRow row, @NotNull final ActionHandler indicator,
                   final int width) {
        super(row, width);

        this.indicator = indicator;
    }

    @Override
    public int layoutCell(final int offset, final int y, final int cell_size, final boolean selected, @Nullable final CellStyle t, final GC gc) {
        // As in ImageCell, the end field records the cell size rather than an x position.
        setStartEnd(offset, cell_size);

        int cell_x = drawTag(offset, y, cell_size, indicator.isEnabled(), t != null, gc);

        setStop(cell_x);

        return cell_x;
    }

    @NotNull
    public ActionHandler getIndicator() {
        return indicator;
    }

}
