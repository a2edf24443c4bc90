/*
 * Abstract base for cells painted across a row. Each subclass's layoutCell paints at an x offset,
 * returns the x for the next cell, and records start, end and stop through the protected setters.
 * The base holds the row model and a maximum text width, which textWidth and drawText use to clamp
 * measurements and to shorten text with a middle ellipsis. Static helpers draw plus/minus markers
 * and derive sizes. drawCross restores the line width, and drawTruncatedText restores the saved GC
 * state, in finally blocks.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ColumnCell {
    private final CommitRefRow model;
    private final int width;
    /**
     * start and stop stay -1 until a layout sets them, while end starts at 0.
     */
    private int start;
    private int stop;
    private int end;

    public abstract int layoutCell(int offset, int y, int cell_size, boolean selected, @Nullable CellStyle style, GC gc);

    /**
     * Picks the shape from the flags: both gives a plus raised 2px with a minus below it, up alone
     * a plus, down alone a minus, and neither two short parallel lines. mask_col 2 switches to 3px
     * lines.
     */
    public static void drawCross(int left, int top, int width, int height, int mask_col, Color color, boolean draw_up, boolean draw_down, GC gc) {
        int old_line_width = gc.getLineWidth();

        try {
            int line_width = mask_col == 2 ? 3 : 1;
            gc.setLineWidth(line_width);
            gc.setForeground(color);
            int cx = left + width / 2;
            int cy = top + height / 2;
            // Arm length is half the smaller side after subtracting the line width: an 11x9 box
            // with 1px lines gives (9-1)/2 = 4, so each line spans 8px.
            int arm_w = (Math.min(width, height) - line_width) / 2;
            if (draw_up && draw_down) {
                // plus shifted up with a minus below it
                int gap = 2;
                gc.drawLine(cx, cy - arm_w - gap, cx, cy + arm_w - gap);
                gc.drawLine(cx - arm_w, cy - gap, cx + arm_w, cy - gap);
                gc.drawLine(cx - arm_w, cy + arm_w + 1, cx + arm_w, cy + arm_w + 1);
            } else if (draw_up) {
                gc.drawLine(cx, cy - arm_w, cx, cy + arm_w);
                gc.drawLine(cx - arm_w, cy, cx + arm_w, cy);
            } else if (draw_down) {
                gc.drawLine(cx - arm_w, cy, cx + arm_w, cy);
            } else {
                int line_size = mask_col == 2 ? 2 : 1;
                gc.drawLine(cx - arm_w, cy - line_size, cx + arm_w, cy - line_size);
                gc.drawLine(cx - arm_w, cy + line_size + 1, cx + arm_w, cy + line_size + 1);
            }
        } finally {
            gc.setLineWidth(old_line_width);
        }

    }

    public static int paddedWidth(int font_width) {
        // A font width of 1 gives 8.
        return font_width * 7 + 1;
    }

    protected static int offsetRight(int start) {
        return start + 1;
    }

    protected static int offsetLeft(int end) {
        return end - 4 + 1;
    }

    protected static boolean drawTruncatedText(GC gc, int left, int top, int height, int font_height, String text, int width) {
        int saved = GcState.save(gc);

        try {
            // Vertical offset that centres the font in the cell, clamped to 0 when the font is
            // taller: height 18 and font 14 give (18-14+1)/2 = 2.
            int seg_pos = Math.max(0, (height - font_height + 1) / 2);
            String truncated_string = text;
            // Text of two characters or fewer is never shortened, even if it is wider than width.
            boolean truncated = text.length() > 2 && gc.stringExtent(truncated_string).x > width;
            if (truncated) {
                // binary search for the number of removed characters so that the text fits
                int lo = 0;
                // ellipsize(text, lo) is known to be too wide, and hi, which starts at removing
                // all but one character, is used as the result. The loop halves the gap until hi
                // is the smallest tried removal count that fits, or length-1 if none fits.
                int hi = text.length() - 1;
                while (hi - lo > 1) {
                    int mid = (lo + hi) / 2;
                    int mid_width = gc.stringExtent(ellipsize(text, mid)).x;
                    // An exact fit ends the search at once with that count.
                    if (mid_width == width) {
                        hi = mid;
                        break;
                    }

                    if (mid_width < width) {
                        hi = mid;
                        continue;
                    }

                    lo = mid;
                }

                truncated_string = ellipsize(text, hi);
            }

            // The last argument draws the string with a transparent background.
            gc.drawString(truncated_string, left, offsetRight(top) + seg_pos, true);
            return truncated;
        } finally {
            GcState.restore(gc, saved);
        }
    }

    protected static int clampedTextWidth(String text, GC gc, int width) {
        return Math.min(gc.stringExtent(text).x, width);
    }

    protected static void drawMarkers(int left, int top, int width, int height, int mask_col, @NotNull Color color,
                                      @Nullable Integer add_marker, @Nullable Integer delete_marker, GC gc) {
        // Nothing is drawn when both counts are null. A non-null count of zero or less still
        // counts as present here but not as up or down, so it can produce the two-line shape.
        if (add_marker != null || delete_marker != null) {
            drawCross(left, top, width, height, mask_col, color,
                    add_marker != null && add_marker > 0, delete_marker != null && delete_marker > 0, gc);
        }
    }

    protected ColumnCell(@NotNull CommitRefRow row, int width) {
        this.start = -1;
        this.stop = -1;
        this.model = row;
        this.width = width;
    }

    protected int textWidth(String text, GC gc) {
        return clampedTextWidth(text, gc, width);
    }

    protected boolean drawText(GC gc, int left, int top, int height, int font_height, String text) {
        return drawTruncatedText(gc, left, top, height, font_height, text, width);
    }

    @Nullable
    protected final Color resolveColor(@Nullable CellStyle style) {
        // Returns null when no style is given.
        return style != null ? style.colors.getTextColor(this.model, style.highlighted) : null;
    }

    public final int getStart() {
        return this.start;
    }

    public final int getEnd() {
        return this.end;
    }

    protected final void setStartEnd(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public final int getStop() {
        return this.stop;
    }

    protected final void setStop(int stop) {
        this.stop = stop;
    }

    protected final CommitRefRow getModel() {
        return this.model;
    }

    protected final int getWidth() {
        return this.width;
    }

    // removes count characters from the middle of s and puts "..." there
    private static String ellipsize(String s, int count) {
        // For odd counts the extra character comes off the right side: "abcdefgh" with count 3 has
        // half 1 and center 4, giving "abc" + "..." + "gh".
        int half_count = count / 2;
        int center = s.length() / 2;
        return s.substring(0, center - half_count) + "..." + s.substring(center + (count - half_count));
    }
}
