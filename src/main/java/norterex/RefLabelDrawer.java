package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RefLabelDrawer extends ColumnCell {
    private final RefLabelInfo ref;
    private final String refName;
    private final CellStyle theme;
    protected boolean highlighted;

    /**
     * Returns the box's right edge: x plus the clamped text width plus four times the padding. The
     * box is drawn only when both colors are non-null. It is filled with the border argument and
     * outlined with the background argument, and only the foreground is restored afterwards.
     */
    public static int drawRefBox(int x, int row, int cellHeight, GC gc, String text, @Nullable Color background, @Nullable Color border, Color textColor, int maxWidth, int padding) {
        int textWidth = clampedTextWidth(text, gc, maxWidth);
        int fontHeight = gc.getFontMetrics().getHeight();
        int textX = x + 2 * padding;
        int endX = textX + textWidth + 2 * padding;
        if (background != null && border != null) {
            int top = offsetRight(row);
            int height = offsetLeft(cellHeight);
            int radius = paddingFor(height);
            fillRoundBox(x, endX, top, height, radius, border, gc);
            strokeRoundBox(x, endX, top, height, radius, padding, background, gc);
            Color foreground = gc.getForeground();
            try {
                gc.setForeground(textColor);
                drawTruncatedText(gc, textX, row, height, fontHeight, text, maxWidth);
            } finally {
                gc.setForeground(foreground);
            }
        }
        return endX;
    }

    /**
     * Corner radius by height: 4 below 24 pixels, otherwise 6.
     */
    protected static int paddingFor(int height) {
        return height < 24 ? 4 : 6;
    }

    protected static void fillRoundBox(int left, int right, int top, int height, int radius, Color color, GC gc) {
        gc.setBackground(color);
        // Fills one pixel taller than height, matching the extent covered by the outline drawn
        // with the same height.
        gc.fillRoundRectangle(left, top, right - left, height + 1, radius, radius);
    }

    protected static void strokeRoundBox(int left, int right, int top, int height, int radius, int lineWidth, Color color, GC gc) {
        gc.setForeground(color);
        gc.drawRoundRectangle(left, top, right - left, height, radius, radius);
        if (lineWidth > 1) {
            // a thicker outline is drawn as a second, inset rectangle
            if (radius > 0) {
                // The inner outline uses a radius 2 smaller, so 6 becomes 4; a zero radius stays
                // 0.
                radius -= 2;
            }
            gc.drawRoundRectangle(left + 1, top + 1, right - left - 2, height - 2, radius, radius);
        }
    }

    protected static void fillBar(int left, int top, int width, int height, GC gc, Color color) {
        // Callers must pass a positive width.
        Assertions.assertTrue(width > 0);
        gc.setBackground(color);
        gc.fillRectangle(left, top, width, height + 1);
    }

    protected RefLabelDrawer(@NotNull RefLabelInfo ref, @NotNull String refName, @NotNull CommitRefRow row, @Nullable CellStyle theme, int index) {
        super(row, index);
        this.ref = ref;
        this.refName = refName;
        this.theme = theme;
    }

    @Nullable
    protected final Color refColor() {
        return colorOf(this.ref);
    }

    @Nullable
    protected final Color colorOf(RefLabelInfo info) {
        // Asks the theme for the node color of the given ref on this cell's model, using the
        // theme's highlight flag.
        return this.theme != null ? this.theme.colors.pickNodeColor(getModel(), info, this.theme.highlighted) : null;
    }

    @Nullable
    protected final Color fillColor() {
        // Goes through pickColor, so a subclass can change which link color fills the label.
        return this.theme != null ? pickColor(this.ref, this.theme.colors) : null;
    }

    @Nullable
    protected Color pickColor(@NotNull RefLabelInfo info, @NotNull GraphStyle colors) {
        return colors.getLinkColor(info, null);
    }

    @Nullable
    protected final Color baseColor() {
        return this.theme != null ? this.theme.colors.getDefaultColor() : null;
    }

    @NotNull
    public final RefLabelInfo getRef() {
        return this.ref;
    }

    protected final String getRefName() {
        return this.refName;
    }

    @NotNull
    protected final String displayName() {
        // Tags show their bare name; every other ref is prefixed with "~ ".
        String prefix = this.ref.isTag() ? this.refName : "~ " + this.refName;
        return prefix;
    }

    protected final boolean isLocal() {
        return this.ref.isHead();
    }

    @Nullable
    protected final CellStyle getTheme() {
        return this.theme;
    }

    /**
     * Adds the ref name to the entry only when the last draw highlighted it and the ref does not
     * already match the entry.
     */
    public final void appendTo(LogEntry entry) {
        if (!this.ref.matches(entry) && this.highlighted) {
            entry.add(this.refName);
        }
    }
}
