/*
 * Turns graph edge segments into SWT paths. render saves the previous PathRenderer, starts a fresh
 * one and hands it to GraphStyle.paint. addSegment, moveTo and getCurrentPoint then all append to
 * whichever renderer is current, with each segment mapped to pixels through the PointMapper and
 * added as a straight line, a rounded bend, a jump or an arrowhead polygon. takePaths moves the
 * current renderer into the collected list, so the last renderer is only collected by calling it
 * after the final render; nothing is drawn here.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

final class PathBuilder implements PathVisitor {
    /**
     * Renderers collected in the order render replaced them.
     */
    private final List paths = new ArrayList();
    private final GC gc;
    private final GraphStyle graph;
    private final boolean highlighted;
    private final boolean dashed;
    private final TransformHelper style;
    /**
     * Set only by render and cleared by takePaths; it must be set before any segment, move or
     * current-point query.
     */
    private PathRenderer currentPath;

    public PathBuilder(GC gc, GraphStyle graph, boolean highlighted, boolean dashed, TransformHelper style) {
        this.gc = gc;
        this.graph = graph;
        this.highlighted = highlighted;
        this.dashed = dashed;
        this.style = style;
    }

    @Override
    public void addSegment(@NotNull PathSegment segment, @NotNull PointMapper mapper) {
        SegmentType segment_type = segment.getType();

        if (segment_type == SegmentType.LINE) {
            // A LINE continues straight from the current point to the mapped point.
            Point point = mapper.map(segment.getColumn(), segment.getRow(), segment.getLane());
            this.currentPath.getPath().lineTo((float) point.x, (float) point.y);
        } else if (segment_type == SegmentType.CURVE) {
            Point end_p = mapper.map(segment.getColumn(), segment.getRow(), segment.getLane());
            float[] point = new float[2];
            this.getCurrentPoint(point);
            float start_x = point[0];
            float start_y = point[1];
            float end_x = (float) end_p.x;
            float end_y = (float) end_p.y;
            // Bends only run downward: the start must lie above the end.
            Assertions.check(start_y < end_y);
            // A bend with no horizontal travel is drawn as a plain vertical line.
            if (start_x == end_x) {
                this.currentPath.getPath().lineTo(end_x, end_y);
            } else {
                float sign_x = Math.signum(end_x - start_x);
                float sign_y = Math.signum(end_y - start_y);
                float dx = Math.abs(end_x - start_x);
                float dy = Math.abs(end_y - start_y);
                float ratio = Math.abs(dy / dx);
                // ny is the vertical length of each rounded end, a 2.5th of the smaller of the gap
                // to the next row and the total drop. For a start at (0,0), an end at (20,40) and
                // the next row at 80: ny = 16, ratio = 2, xshift = 0.8*16/2 = 6.4, so the middle
                // runs from (6.4,16) to (13.6,24).
                float ny = Math.min((mapper.map(segment.getColumn(), segment.getRow() + 1, segment.getLane()).y - end_y) / 2.5f, dy / 2.5f);
                float xshift = 0.8f * ny / ratio;
                float sub_start_x = start_x + sign_x * xshift;
                float sub_start_y = start_y + sign_y * ny;
                float sub_end_x = end_x - sign_x * xshift;
                float sub_end_y = end_y - sign_y * ny;
                float sub_ratio = Math.abs((sub_end_y - sub_start_y) / (sub_end_x - sub_start_x));
                // In that example sub_ratio is 8/7.2, about 1.11, so the middle is less steep than
                // the straight chord.
                Assertions.check(sub_ratio < ratio);
                // rounded corners: control points lie between the corner point and the straight part
                float start_corner_x = start_x;
                // Each corner lies on the vertical through its endpoint, where the middle line
                // extended meets it: 16 - 6.4*1.11 is about 8.9 in the example. Control points sit
                // 30% of the way from the corner toward each neighbouring point.
                float start_corner_y = sub_start_y - xshift * sub_ratio;
                float start_ctrl_1_x = start_corner_x + (start_x - start_corner_x) * 0.3f;
                float start_ctrl_1_y = start_corner_y + (start_y - start_corner_y) * 0.3f;
                float start_ctrl_2_x = start_corner_x + (sub_start_x - start_corner_x) * 0.3f;
                float start_ctrl_2_y = start_corner_y + (sub_start_y - start_corner_y) * 0.3f;
                float end_corner_x = end_x;
                float end_corner_y = sub_end_y + xshift * sub_ratio;
                float end_ctrl_1_x = end_corner_x + (sub_end_x - end_corner_x) * 0.3f;
                float end_ctrl_1_y = end_corner_y + (sub_end_y - end_corner_y) * 0.3f;
                float end_ctrl_2_x = end_corner_x + (end_x - end_corner_x) * 0.3f;
                float end_ctrl_2_y = end_corner_y + (end_y - end_corner_y) * 0.3f;
                // The resulting path is a curve into the middle, a straight middle part, and a
                // curve out to the end.
                this.currentPath.getPath().cubicTo(start_ctrl_1_x, start_ctrl_1_y, start_ctrl_2_x, start_ctrl_2_y, sub_start_x, sub_start_y);
                this.currentPath.getPath().lineTo(sub_end_x, sub_end_y);
                this.currentPath.getPath().cubicTo(end_ctrl_1_x, end_ctrl_1_y, end_ctrl_2_x, end_ctrl_2_y, end_x, end_y);
            }
        } else if (segment_type == SegmentType.JUMP) {
            // A JUMP moves without drawing, starting a new subpath.
            Point point = mapper.map(segment.getColumn(), segment.getRow(), segment.getLane());
            this.moveTo((float) point.x, (float) point.y);
        } else if (segment_type == SegmentType.ARROW_UP || segment_type == SegmentType.ARROW_DOWN) {
            // Arrow width is a third of the mapper size, at least 4, minus 1, then rounded down to
            // even: size 20 gives 4 and size 30 gives 8.
            int arrow_width = Math.max(4, mapper.getSize() / 3) - 1;
            if (arrow_width % 2 != 0) {
                --arrow_width;
            }

            Point point = mapper.map(segment.getColumn(), segment.getRow(), segment.getLane());
            int arrow_height = arrow_width;
            if (segment_type == SegmentType.ARROW_DOWN) {
                // The tip sits at the mapped point. ARROW_UP puts the base below the tip, and
                // ARROW_DOWN negates the height so the base is above it.
                arrow_height = -arrow_height;
            }

            this.currentPath.addArrow(point.x - arrow_width / 2, point.y + arrow_height,
                    point.x, point.y,
                    point.x + arrow_width / 2, point.y + arrow_height);
        }

    }

    @Override
    public void render(GraphLayer layer, List paths) {
        // Stores the renderer being replaced before the new one takes over.
        this.takePaths();
        this.currentPath = new PathRenderer(this.gc, this.style);
        this.graph.paint(layer, paths, this.highlighted, this.dashed, this.currentPath);
    }

    @Override
    public void getCurrentPoint(float[] point) {
        this.currentPath.getPath().getCurrentPoint(point);
        // Truncates toward zero to whole pixels, so a bend starts at the same integer grid the
        // mapped Points use.
        point[0] = (float) ((int) point[0]);
        point[1] = (float) ((int) point[1]);
    }

    @Override
    public void moveTo(float x, float y) {
        this.currentPath.getPath().moveTo(x, y);
    }

    public List takePaths() {
        if (this.currentPath != null) {
            this.paths.add(this.currentPath);
            this.currentPath = null;
        }

        return this.paths;
    }
}
