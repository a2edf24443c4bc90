/*
 * Draws one commit-graph cell for a pull request: a circle with an attached vertical arrow, placed
 * according to the direction, in one color and pen thickness. The static helpers give a lane width
 * and pick a ref color, falling back to grey when data is missing. paint saves the GC's colors,
 * antialias, line width and cap before drawing and restores them in finally, so the caller's GC
 * comes back unchanged even if drawing throws.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Paints a circle with an attached arrow whose layout depends on the {@link PullRequestDirection}.
 */
final class CommitGraphNodePainter implements CellLayout {

    public static int laneWidth(final int penWidth) {
        return GraphSizes.getLaneWidth(penWidth);
    }

    /**
     * Returns fixed grey (192,192,192) when either the summary or the ref data is null; otherwise
     * RefColors chooses from the branch and palette.
     */
    public static Color refColor(final GitHubPullRequest pullRequest, final ConnectorPalette palette) {
        final PullRequestSummary summary = pullRequest.getSummary();
        final RefData ref = pullRequest.getRefData();
        final Branch branch = ref != null ? ref.getBranch() : null;
        return summary != null && ref != null
               ? RefColors.getColor(branch, palette)
               : new Color(192, 192, 192);
    }

    // State

    private final Color color;
    @NotNull
    private final PullRequestDirection direction;
    private final boolean reversed;
    private final int inset;
    private final int columnWidth;
    private final int thickness;

    // Life cycle

    public CommitGraphNodePainter(
        final Color color,
        final int thicknessRaw,
        final int columnWidth,
        @NotNull final PullRequestDirection direction,
        final boolean reversed
    ) {
        this.color = color;
        this.reversed = reversed;
        // inset keeps the constructor's columnWidth argument, while the columnWidth field is
        // recomputed from the thickness by GraphSizes; the two can differ.
        this.inset = columnWidth;
        this.columnWidth = GraphSizes.getColumnWidth(thicknessRaw);
        this.thickness = thicknessRaw;
        this.direction = direction;
    }

    // Overridden methods
    @Override
    public void paint(final int cellX, final int cellY, final int cellHeight, @NotNull final GC gc) {
        final Color bgColor = gc.getForeground();
        final Color fillColorOld = gc.getBackground();
        final int aaOld = gc.getAntialias();
        final int lineWidthOld = gc.getLineWidth();
        final int capOld = gc.getLineCap();

        try {
            final int diameter = 2 * thickness;
            gc.setForeground(color);
            gc.setLineWidth(diameter);
            gc.setAntialias(SWT.ON);
            // When reversed, drawing shifts right by one inset, which matches getWidth reporting
            // two insets.
            final int x = reversed ? cellX + inset : cellX;
            final int circleX = x + inset / 2;
            // Centers a column-tall box in the cell; max(0, …) pins it to the cell top when the
            // cell is shorter. Example: cellHeight 20, columnWidth 12 gives an offset of 4.
            final int circleY = cellY + Math.max(0, cellHeight - columnWidth) / 2;
            // One-pixel nudge, applied only for odd cell heights at thickness 2.
            int circleYOffset = cellHeight % 2 == 1 && thickness == 2 ? 1 : 0;
            final int arrowLength = 2 * thickness;
            switch (direction) {
                case outgoing -> {
                    final int radius = 2 * thickness;
                    final int diameter2 = 2 * radius;
                    // Example: thickness 2, columnWidth 16, circleY 0, no nudge: radius 4, circle
                    // box 8, circleYPrime 4, arrowGap 4. The oval spans y 4–12, the arrow runs
                    // from y 0 to 4, and the tail runs from 12 to 16.
                    final int circleYPrime = circleY + columnWidth / 2 + circleYOffset - radius;
                    final int arrowGap = columnWidth / 4;
                    gc.drawOval(circleX - radius, circleYPrime, diameter2, diameter2);
                    drawArrow(circleX, circleYPrime - arrowGap, circleYPrime, arrowLength, gc);
                    gc.drawLine(circleX, circleYPrime + diameter2, circleX, circleYPrime + diameter2 + arrowGap);
                }
                default -> {
                    // The circle starts one stroke diameter plus a pixel below circleY. The
                    // arrow's tip sits below the circle, and its shaft runs to the smaller of the
                    // column end and the cell height plus one.
                    final int circleYPrime = circleY + diameter + 1 + circleYOffset;
                    final int radius = 2 * thickness;
                    final int diameter2 = 2 * radius;
                    gc.drawOval(circleX - radius, circleYPrime, diameter2, diameter2);
                    drawArrow(circleX, circleYPrime + diameter2 + diameter + diameter / 2, circleY + Math.min(columnWidth - diameter, cellHeight + 1) + circleYOffset, arrowLength, gc);
                }
            }
        } finally {
            gc.setLineCap(capOld);
            gc.setLineWidth(lineWidthOld);
            gc.setAntialias(aaOld);
            gc.setForeground(bgColor);
            gc.setBackground(fillColorOld);
        }
    }

    @Override
    public int getWidth() {
        return reversed ? inset * 2 : inset;
    }

    @Override
    public int getColumnWidth() {
        return columnWidth;
    }

    // Utils

    private void drawArrow(final int arrowX, final int arrowY, final int y2, final int arrowLengthHalf, final GC gc) {
        // Chevron whose point is (arrowX, arrowY), with wings arrowLengthHalf to each side and
        // below, so the head points toward smaller y; the shaft then joins the point to y2.
        gc.drawPolyline(new int[]{
            arrowX - arrowLengthHalf, arrowY + arrowLengthHalf,
            arrowX, arrowY,
            arrowX + arrowLengthHalf, arrowY + arrowLengthHalf
        });
        gc.drawLine(arrowX, arrowY, arrowX, y2);
    }
}
