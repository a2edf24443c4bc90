/*
 * Holds one SWT Path, optional filled arrow polygons, and the stroke settings a graph style sets
 * through PaintSink, and strokes them together in draw. draw saves the GC colours, line width,
 * dash and cap, applies its own, and restores them all in finally. The Path is a device resource,
 * released by dispose.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.jetbrains.annotations.NotNull;

final class PathRenderer implements PaintSink {
    private final Path path;
    @NotNull
    private final TransformHelper style;
    private final GC gc;
    private List polygons;
    private Color color;
    private boolean thick;
    private boolean dashed;
    private int width;

    public PathRenderer(@NotNull GC gc, @NotNull TransformHelper style) {
        this.gc = gc;
        this.color = gc.getDevice().getSystemColor(2);
        this.path = new Path(gc.getDevice());
        this.style = style;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public void setDashed(boolean dashed) {
        this.dashed = dashed;
    }

    @Override
    public int getLineWidth() {
        return this.width;
    }

    @Override
    public void setLineWidth(int width) {
        this.width = width;
    }

    @Override
    public void setBold(boolean thick) {
        this.thick = thick;
    }

    public Path getPath() {
        return this.path;
    }

    public void draw() {
        Color old_bg = this.gc.getBackground();
        Color old_fg = this.gc.getForeground();
        int old_lw = this.gc.getLineWidth();
        int[] old_ld = this.gc.getLineDash();
        int old_lc = this.gc.getLineCap();

        try {
            this.gc.setForeground(this.color);
            TransformToken shift_base = null;
            // Thick lines are 3px and also get a transform shift from beginShift. endShift runs
            // after the arrows with a null token when no shift began.
            if (this.thick) {
                this.gc.setLineWidth(3);
                shift_base = this.style.beginShift(this.gc);
            } else {
                this.gc.setLineWidth(2);
            }

            // Dashes are 2px on and 2px off, and null gives a solid line.
            this.gc.setLineDash(this.dashed ? new int[]{2, 2} : null);
            this.gc.drawPath(this.path);
            if (this.polygons != null) {
                this.gc.setBackground(this.color);
                // Arrows are always drawn solid, whatever the dash setting.
                this.gc.setLineDash(null);
                this.gc.setLineCap(3);
                for (int[] poly : (List<int[]>) this.polygons) {
                    // Outlining and then filling in the same colour gives solid triangles with
                    // crisp edges.
                    this.gc.drawPolygon(poly);
                    this.gc.fillPolygon(poly);
                }
            }

            this.style.endShift(this.gc, shift_base);
        } finally {
            this.gc.setForeground(old_fg);
            this.gc.setBackground(old_bg);
            this.gc.setLineWidth(old_lw);
            this.gc.setLineDash(old_ld);
            this.gc.setLineCap(old_lc);
        }

    }

    public void addArrow(int x1, int y1, int x2, int y2, int x3, int y3) {
        if (this.polygons == null) {
            // Created on the first arrow; while it is null, draw skips the polygon block.
            this.polygons = new ArrayList(1);
        }

        this.polygons.add(new int[]{x1, y1, x2, y2, x3, y3});
    }

    public void dispose() {
        this.path.dispose();
    }
}
