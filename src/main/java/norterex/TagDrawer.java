package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TagDrawer extends RefLabelDrawer {
    @NotNull
    private final RefLabelInfo tagRef;

    public TagDrawer(@NotNull RefLabelInfo tagRef, String refName, @NotNull CommitRefRow row, @Nullable IndexedCellStyle style, int index) {
        super(tagRef, refName, row, style, index);
        this.tagRef = tagRef;
    }

    @Override
    public int layoutCell(int x, int row, int cellHeight, boolean selected, CellStyle style, GC gc) {
        setStartEnd(x, cellHeight);
        // Only signed tags get the middle drawable, and its width plus 4 pixels is reserved before
        // the text.
        CellLayout middle = this.tagRef.getSignatureType() == SignatureType.signed ? style.middleDrawable : null;
        int middleWidth = middle != null ? middle.getWidth() + 4 : 0;
        String name = displayName();
        int top = offsetRight(row);
        int height = offsetLeft(cellHeight);
        int half = height / 2;
        int textWidth = textWidth(name, gc);
        int fontHeight = gc.getFontMetrics().getHeight();
        // For example, height 20 and text width 40 with no marker give endX = x + 10 + 2 + 40 + 2
        // = x + 54.
        int endX = x + half + 2 + middleWidth + textWidth + 2;
        Color baseColor = baseColor();
        Color refColor = refColor();
        Color textColor = resolveColor(style);
        if (baseColor == null || refColor == null || textColor == null) {
            return endX;
        }
        // tag shape: a box with a pointed left end
        int[] points = {x, top + height / 2, x + half, top + height, endX, top + height, endX, top, x + half, top};
        Color background = gc.getBackground();
        Color foreground = gc.getForeground();
        try {
            gc.setBackground(baseColor);
            gc.fillPolygon(points);
            // shrink the shape by the border width for the inner fill
            int inset = style.width;
            // The tip moves right by the inset plus one and the two left corners by one pixel. The
            // right edge and the top and bottom edges move in by the inset.
            points[0] += inset + 1;
            points[2]++;
            points[3] -= inset;
            points[4] -= inset;
            points[5] -= inset;
            points[6] -= inset;
            points[7] += inset;
            points[8]++;
            points[9] += inset;
            gc.setBackground(refColor);
            gc.fillPolygon(points);
            gc.setForeground(textColor);
            int textX = x + half;
            if (middle != null) {
                // The marker is painted with the full cell height, while the text uses the offset
                // height.
                middle.paint(textX, row, cellHeight, gc);
                textX += middleWidth;
            }
            this.highlighted = drawText(gc, textX, row, height, fontHeight, name);
        } finally {
            gc.setBackground(background);
            gc.setForeground(foreground);
        }
        setStop(endX);
        return endX;
    }
}
