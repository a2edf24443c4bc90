/*
 * Paints a branch-reference label as a rounded badge with these parts: an optional icon section on
 * the left, an optional left drawable, the label text, and a graph node dot on the right. The icon
 * section holds a dot plus either an add/delete count string or cross markers. drawLabel measures
 * every piece first, then computes x positions from left to right: shape_left, arrow_left,
 * text_left and arrow_right. It paints only when both bg and fg are given, and returns the right
 * edge in either case. The static helpers share one indent value, a quarter of the height when an
 * icon is shown, while zero disables the dot and its offset.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BadgeCell extends BranchRefRenderer {
    private final boolean hasIcon;
    /**
     * Nullable counts, where null means that side is absent: it contributes no count text, and
     * passing null to drawMarkers suppresses that arm of the cross.
     */
    private final Integer added;
    private final Integer deleted;
    private final boolean showCounts;

    public static int indentFor(int width, boolean has_icon) {
        // Integer quarter of the height, truncated: a height of 18 gives 4, a height of 21 gives
        // 5.
        return !has_icon ? 0 : (int)((double)width / 4.0D);
    }

    public static int badgeWidth(int indent) {
        // For indent 4 this gives min(6, 6) = 6, and for indent 9 it gives min(15, 16) = 15. Zero
        // stays zero, so shape_left in drawLabel equals left when there is no icon.
        return indent == 0 ? 0 : Math.min(indent * 5 / 3, 2 * indent - 2);
    }

    /**
     * The circle of diameter 2*indent begins badgeWidth(indent) pixels left of left, so when
     * drawLabel passes shape_left the dot starts back at the cell's original left edge.
     */
    public static void drawDot(int indent, int left, int top, int height, Color color, GC gc) {
        if (indent != 0) {
            gc.setForeground(color);
            gc.setBackground(color);
            int arm = badgeWidth(indent);
            int dot_top = top + height / 2 - indent;
            gc.drawOval(left - arm, dot_top, 2 * indent, 2 * indent);
            gc.fillOval(left - arm, dot_top, 2 * indent, 2 * indent);
        }
    }

    public BadgeCell(@NotNull RefLabelInfo info, @NotNull String text, boolean has_icon, @Nullable Integer added,
                     @Nullable Integer deleted, @NotNull CommitRefRow row, @Nullable CellStyle ref, int stop,
                     boolean show_counts) {
        super(info, text, row, ref, stop);
        this.hasIcon = has_icon;
        this.added = added;
        this.deleted = deleted;
        this.showCounts = show_counts;
    }

    @Override
    protected int drawLabel(int left, int top, int height, @NotNull CellStyle ref, GC gc,
                            String label, @Nullable Color bg, @Nullable Color fg, Color text_clr, Font text_font,
                            Font point_font) {
        int offset_diff;
        // ref.width is the horizontal padding unit: it adds 2*offset_diff before and after the
        // label, and it is the paddedWidth input that reserves marker space.
        offset_diff = ref.width;

        gc.setFont(point_font);
        // The label is measured in point_font and clamped to the cell width; text_font is set next
        // so that the count string is measured in the font it is drawn with.
        int label_width = this.textWidth(label, gc);
        int label_height = gc.getFontMetrics().getHeight();
        gc.setFont(text_font);
        int font_height;
        font_height = gc.getFontMetrics().getHeight();

        String sc = "";
        int sc_width = 0;
        // sc becomes the formatted added count followed by the deleted count, and stays empty with
        // width 0 when both are null. Without counts but with an icon, paddedWidth(ref.width) is
        // reserved for the cross markers instead.
        if (showCounts) {
            if (added != null || deleted != null) {
                if (this.added != null) {
                    sc = DeltaFormat.formatPositive(this.added);
                }

                if (this.deleted != null) {
                    sc = sc + DeltaFormat.formatNegative(this.deleted);
                }

                sc_width = this.textWidth(sc, gc);
            }
        } else if (hasIcon) {
            sc_width = paddedWidth(offset_diff);
        }

        int center_y = offsetRight(top);
        int font_height2 = offsetLeft(height);
        // The icon section is at least two thirds of the inner height, or the count width plus 2px
        // on each side. For height 21 the inner height is 18, giving 12, so a count 20px wide
        // yields 24.
        int sc_width2 = hasIcon ? Math.max(font_height2 * 2 / 3, 2 + sc_width + 2) : 0;
        // Continuing the height-21 example: indent is 18/4 = 4, badgeWidth(4) = 6, so shape_left =
        // left + 6.
        int indent = indentFor(font_height2, hasIcon);
        int shape_left = left + badgeWidth(indent);
        CellLayout drawable = shouldDrawTriangle() ? ref.leftDrawable : null;
        GraphNodeDot graph = GraphNodeDot.create(top, font_height2, getRefInfo(), gc, ref.colors);
        int arrow_left = shape_left + sc_width2 + 2 * offset_diff;
        int text_left = arrow_left + (drawable != null ? drawable.width() + 4 : 0);
        int arrow_right = text_left + label_width + 2 * offset_diff + graph.getLaneOffset();
        // Without both colours nothing is painted, but arrow_right is still computed, so callers
        // can use this purely for measuring.
        if (bg != null && fg != null) {
            Color old_bg = gc.getBackground();
            Color old_fg = gc.getForeground();

            try {
                Color other_clr = ref.colors.getAheadBehindColor();
                int padding = paddingFor(font_height2);
                fillBackground(shape_left, arrow_right, center_y, font_height2, padding, bg, gc);
                drawFrame(shape_left, arrow_right, center_y, font_height2, padding, ref.width, bg, gc);
                if (hasIcon) {
                    drawSeparator(shape_left, center_y, sc_width2, font_height2, gc, bg);
                    if (indent > 0) {
                        drawDot(indent, shape_left, center_y, font_height2, bg, gc);
                        // drawDot leaves bg as the background, so this rectangle fills the left
                        // half of the icon section in the same colour and joins it to the circle.
                        gc.fillRectangle(shape_left, center_y, sc_width2 / 2, font_height2 + 1);
                    }

                    if (showCounts) {
                        if (sc.length() > 0) {
                            gc.setForeground(other_clr);
                            // The count text is centred horizontally inside the icon section.
                            drawText(gc, shape_left + (sc_width2 - sc_width) / 2, top, font_height2, font_height, sc);
                        }
                    } else {
                        drawMarkers(shape_left + (sc_width2 - sc_width) / 2, top + 1, sc_width, font_height2,
                                ref.width, other_clr, this.added, this.deleted, gc);
                    }
                }

                gc.setForeground(other_clr);
                if (drawable != null) {
                    drawable.layout(arrow_left, top, font_height2, gc);
                }

                gc.setFont(point_font);
                // The inherited truncated flag records whether the label had to be shortened to
                // fit the width.
                truncated = drawText(gc, text_left, top, font_height2, label_height, label);
                gc.setBackground(other_clr);
                graph.paint(arrow_right);
            } finally {
                // Restores the caller's colours even if painting throws.
                gc.setBackground(old_bg);
                gc.setForeground(old_fg);
            }
        }

        return arrow_right;
    }
}
