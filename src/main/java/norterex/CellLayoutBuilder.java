/*
 * Collects four flags through setters and turns them into a CellLayout that draws markers left to
 * right in a fixed order: current branch, marked ref, annotated tag, merge sides. build copies the
 * flags into a list of marker codes, so setters called afterwards don't change a layout that was
 * already built.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Builds the markers drawn in front of a ref row: the current branch, a marked ref, an annotated tag and a branch
 * with commits that other branches miss.
 */
public final class CellLayoutBuilder {
    /**
     * Each marker fills a SIZE by SIZE box, and GAP pixels follow every marker.
     */
    private static final int SIZE = 7;
    private static final int GAP = 3;

    private boolean current;
    private boolean marked;
    private boolean tagAnnotated;
    private boolean hasMergeSides;

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setTagAnnotated(boolean tagAnnotated) {
        this.tagAnnotated = tagAnnotated;
    }

    public void setHasMergeSides(boolean hasMergeSides) {
        this.hasMergeSides = hasMergeSides;
    }

    @NotNull
    public CellLayout build() {
        final List<Integer> markers = new ArrayList<>();
        if (current) {
            markers.add(0);
        }
        if (marked) {
            markers.add(1);
        }
        if (tagAnnotated) {
            markers.add(2);
        }
        if (hasMergeSides) {
            markers.add(3);
        }
        return new CellLayout() {
            @Override
            public void paint(int x, int y, int cellHeight, @NotNull GC gc) {
                // Centres the markers vertically; for example, a 17 pixel cell at y = 0 gives top
                // = 5.
                final int top = y + (cellHeight - SIZE) / 2;
                int left = x;
                for (int marker : markers) {
                    switch (marker) {
                        case 0 -> {
                            // Filled shapes take the foreground colour, so filled and outlined
                            // markers match.
                            gc.setBackground(gc.getForeground());
                            gc.fillOval(left, top, SIZE, SIZE);
                        }
                        // SWT outlines cover width + 1 pixels, so SIZE - 1 keeps the ring inside
                        // the same 7 pixel box as the filled markers.
                        case 1 -> gc.drawOval(left, top, SIZE - 1, SIZE - 1);
                        case 2 -> {
                            gc.setBackground(gc.getForeground());
                            gc.fillRectangle(left, top, SIZE, SIZE);
                        }
                        // Merge sides: a diamond through the midpoints of the box's edges, for
                        // example (3,0), (6,3), (3,6), (0,3) when left = top = 0.
                        default -> gc.drawPolygon(new int[]{left + SIZE / 2, top, left + SIZE - 1, top + SIZE / 2, left + SIZE / 2, top + SIZE - 1, left, top + SIZE / 2});
                    }
                    left += SIZE + GAP;
                }
            }

            @Override
            public int getWidth() {
                // Counts a gap after the last marker as well; two markers give 20 pixels and none
                // gives 0.
                return markers.size() * (SIZE + GAP);
            }
        };
    }
}
