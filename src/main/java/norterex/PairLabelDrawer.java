package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PairLabelDrawer extends BranchRefRenderer {
    private final String trailingText;
    private final RefLabelInfo trailingRef;
    /**
     * Chooses between an equals-sign separator and a drawn cross.
     */
    private final boolean useEqualsSign;

    public PairLabelDrawer(@NotNull RefLabelInfo ref, @NotNull String refName, @NotNull String trailingText, @NotNull RefLabelInfo trailingRef, @NotNull CommitRefRow row, @Nullable CellStyle style, int index, boolean useEqualsSign) {
        super(ref, refName, row, style, index);
        this.trailingText = trailingText;
        this.trailingRef = trailingRef;
        this.useEqualsSign = useEqualsSign;
    }

    @Override
    protected int drawLabel(int x, int row, int cellHeight, @NotNull CellStyle style,
                            GC gc, String text, @Nullable Color labelFill, @Nullable Color outline,
                            Color trailingTextColor, Font trailingFont, Font labelFont) {
        Color trailingFill = colorOf(trailingRef);
        gc.setFont(labelFont);
        int labelWidth = textWidth(text, gc);
        int fontHeight = gc.getFontMetrics().getHeight();
        gc.setFont(trailingFont);
        int trailingWidth = textWidth(trailingText, gc);
        int trailingFontHeight = gc.getFontMetrics().getHeight();
        String equalsSign = "=";
        // The equals sign is measured with the trailing font, which is still set on the context at
        // this point.
        int equalsWidth;
        if (useEqualsSign) {
            equalsWidth = textWidth(equalsSign, gc);
        } else {
            equalsWidth = crossWidth(style.width);
        }
        int top = offsetRight(row);
        int height = offsetLeft(cellHeight);
        int trailingX = x + 2 * style.width;
        int equalsX = trailingX + trailingWidth + 2 * style.width;
        // The separator box is the larger of two thirds of the height and the mark plus 2 pixels
        // on each side; for example, height 18 and mark width 6 give max(12, 10) = 12.
        int boxWidth = Math.max(height * 2 / 3, 2 + equalsWidth + 2);
        CellLayout leftDrawable = shouldDrawTriangle() ? style.leftDrawable : null;
        GraphNodeDot dot = GraphNodeDot.create(row, height, getRef(), gc, style.colors);
        int leftX = equalsX + boxWidth + 2;
        int labelX = leftX + (leftDrawable != null ? leftDrawable.getWidth() + 4 : 0);
        // endX includes the dot's lane offset, and the dot is later painted at endX.
        int endX = labelX + labelWidth + 2 * style.width + dot.getLaneOffset();
        if (labelFill != null && outline != null && trailingTextColor != null && trailingFill != null) {
            Color background = gc.getBackground();
            Color foreground = gc.getForeground();
            try {
                Color equalsColor = style.colors.getAheadBehindColor();
                int padding = paddingFor(height);
                // The trailing part is filled up to the separator's right edge. The label part is
                // then filled from the separator's left edge over it, and the separator itself is
                // finally covered by a square bar in the label fill.
                fillRoundBox(x, equalsX + boxWidth, top, height, padding, trailingFill, gc);
                fillRoundBox(equalsX, endX, top, height, padding, labelFill, gc);
                strokeRoundBox(x, endX, top, height, padding, style.width, labelFill, gc);
                fillBar(equalsX, top, boxWidth, height, gc, labelFill);
                if (useEqualsSign) {
                    gc.setForeground(equalsColor);
                    drawText(gc, equalsX + (boxWidth - equalsWidth) / 2, row, height, trailingFontHeight, equalsSign);
                } else {
                    drawCross(equalsX + (boxWidth - equalsWidth) / 2, row + 1, equalsWidth, height, style.width, equalsColor, false, false, gc);
                }
                gc.setForeground(trailingTextColor);
                // highlighted ends up true if either text draw reports it, because the second
                // result is ORed into the first.
                this.highlighted = drawText(gc, trailingX, row, height, trailingFontHeight, this.trailingText);
                gc.setForeground(equalsColor);
                if (leftDrawable != null) {
                    leftDrawable.paint(leftX, row, height, gc);
                }
                gc.setFont(labelFont);
                this.highlighted |= drawText(gc, labelX, row, height, fontHeight, text);
                gc.setBackground(equalsColor);
                // The dot paints with the equals color as the context background.
                dot.paint(endX);
            } finally {
                gc.setBackground(background);
                gc.setForeground(foreground);
            }
        }
        return endX;
    }

    @Override
    @Nullable
    protected Color pickColor(@NotNull RefLabelInfo info, @NotNull GraphStyle colors) {
        // Looks up the link color between this ref and the trailing ref, instead of this ref
        // alone.
        return colors.getLinkColor(getRef(), this.trailingRef);
    }

    /**
     * Copies the ref, name, row, theme, width and separator flag, plus the measured start, end and
     * stop, into a BadgeCell; the trailing ref and text are not carried over.
     */
    public BadgeCell toRefLabel() {
        BadgeCell badge = new BadgeCell(getRef(), getRefName(), true, null, null, getRow(), getTheme(), getWidth(), this.useEqualsSign);
        badge.setStartEnd(getStart(), getEnd());
        badge.setStop(getStop());
        return badge;
    }
}
