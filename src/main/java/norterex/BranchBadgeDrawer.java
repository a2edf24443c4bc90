/*
 * Lays out and paints a rounded ref label whose text is followed by an extra badge area at its
 * right end when the separator flag is set. layoutCell computes every x position first and records
 * the cell's start and stop. It paints only when the theme supplies all three colors, so a cell
 * without a theme is measured but left blank. The graphics context's colors are restored after
 * painting, even if a draw call throws.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BranchBadgeDrawer extends RefLabelDrawer {
    private final boolean withSeparator;

    public BranchBadgeDrawer(@NotNull RefLabelInfo ref, @NotNull String refName, boolean withSeparator, @NotNull CommitRefRow row, @Nullable CellStyle style, int index) {
        super(ref, refName, row, style, index);
        this.withSeparator = withSeparator;
    }

    @Override
    public int layoutCell(int x, int row, int cellHeight, boolean selected, CellStyle style, GC gc) {
        setStartEnd(x, cellHeight);
        String name = displayName();
        Color baseColor = baseColor();
        Color refColor = refColor();
        Color fillColor = fillColor();
        Color textColor = resolveColor(style);
        // The link fill color wins; without one, the theme's default color outlines the box and
        // fills the badge.
        Color background = fillColor != null ? fillColor : baseColor;
        int textWidth = textWidth(name, gc);
        int fontHeight = gc.getFontMetrics().getHeight();
        int top = offsetRight(row);
        int height = offsetLeft(cellHeight);
        int labelX = x + 2 * style.width;
        int labelEnd = labelX + textWidth + 2 * style.width;
        int indent = BadgeCell.indentFor(height, this.withSeparator);
        // The badge is two thirds of the label height or the width BadgeCell needs for the indent,
        // whichever is larger; for example, height 18 gives at least 12 pixels. Without the
        // separator no space is reserved.
        int badgeSpace = this.withSeparator ? Math.max(height * 2 / 3, BadgeCell.badgeWidth(indent)) : 0;
        int endX = labelEnd + badgeSpace;
        // Missing colors still record the stop, so hit-testing against start and stop sees the
        // measured extent.
        if (background == null || refColor == null || textColor == null) {
            setStop(endX);
            return endX;
        }
        Color oldBackground = gc.getBackground();
        Color oldForeground = gc.getForeground();
        try {
            int padding = RefLabelDrawer.paddingFor(height);
            RefLabelDrawer.fillRoundBox(x, endX, top, height, padding, refColor, gc);
            RefLabelDrawer.strokeRoundBox(x, endX, top, height, padding, style.width, background, gc);
            if (badgeSpace > 0) {
                RefLabelDrawer.fillBar(labelEnd, top, badgeSpace, height, gc, background);
                if (indent > 0) {
                    // Refills the right half of the badge with the background still set by
                    // fillBar, squaring off the rounded end of the box before the dot is drawn.
                    gc.fillRectangle(labelEnd + badgeSpace - badgeSpace / 2 + 1, top, badgeSpace / 2, height + 1);
                    BadgeCell.drawDot(indent, endX, top, height, style.color, gc);
                }
            }
            gc.setForeground(textColor);
            this.highlighted = drawText(gc, labelX, row, height, fontHeight, name);
        } finally {
            gc.setBackground(oldBackground);
            gc.setForeground(oldForeground);
        }
        setStop(endX);
        return endX;
    }
}
