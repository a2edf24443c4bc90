package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CommitRefRow extends LaneNode implements RefSource {

    @NotNull
    final ListSource refCache;
    private GraphRow graphRow;

    protected abstract void paint(int x, @NotNull IndexedCellStyle style, GC gc);

    protected CommitRefRow(@NotNull Object owner, @NotNull ListSource refCache) {
        super(owner);
        this.refCache = refCache;
    }

    @Override
    public String toString() {
        return getOwner().toString();
    }

    /**
     * Collects the child end of each layer of the graph node whose parent is this row, cast to
     * CommitRefRow and kept in layer order; the returned list is read-only.
     */
    public List getChildRefs() {
        List children = new ArrayList();
        for (GraphLayer layer : this.graphRow.getNode().getLayers()) {
            if (layer.getParent() == this) {
                children.add((CommitRefRow) layer.getChild());
            }
        }
        return Collections.unmodifiableList(children);
    }

    public int layout(int row, boolean paintRow, GC gc, @NotNull LaneProvider lanes, @NotNull IndexedCellStyle style, boolean drawRefs, @Nullable Counter counter) {
        return drawRow(row, paintRow, gc, lanes, style, drawRefs, counter);
    }

    @NotNull
    public GraphRow getRepository() {
        return this.graphRow;
    }

    /**
     * Uses the first layer whose bottom position for this row equals x; if that layer has no
     * segment the result is null, even when a later layer would also match.
     */
    @Nullable
    public ApiPair findRefAt(int x) {
        for (GraphLayer layer : getLayers()) {
            if (layer.getPosition(this, Side.BOTTOM) == x) {
                SegmentType segment = layer.getSegment(this);
                return segment == null ? null : new ApiPair(layer, segment);
            }
        }
        return null;
    }

    /**
     * Returns one command per cached cell whose inclusive start-to-stop range contains x. The
     * order is reversed, so the cell laid out last comes first. A row with no cache yields an
     * empty list, and cell types not matched below add nothing.
     */
    public List buildDrawers(int x) {
        List cached = this.refCache.getItems(false);
        if (cached == null) {
            return Collections.emptyList();
        }
        List drawers = new ArrayList();
        // Works on a copy, so removing entries while scanning leaves the cached list itself
        // unchanged.
        List pending = new ArrayList(cached);
        while (pending.size() > 0) {
            ColumnCell column = (ColumnCell) pending.removeFirst();
            if (x >= column.getStart() && x <= column.getStop()) {
                switch (column) {
                    case RefLabelDrawer refLabel -> {
                        RefLabelInfo ref = refLabel.getRef();
                        drawers.add(new RefCommand(this, ref, column, refLabel));
                    }
                    case ImageCell image -> {
                        drawers.add(new HeadCommand(this, "HEAD", column));
                    }
                    case TagCell tag -> {
                        ActionHandler action = tag.getIndicator();
                        drawers.add(new ForwardingToggle(this, action, action));
                    }
                    case RefsLabelDrawer refsDrawer -> {
                        drawers.add(new ForwardingCommand(this, refsDrawer.getRefs(), refsDrawer));
                    }
                    case ComponentDrawer componentDrawer -> {
                        drawers.add(new ConsumingCommandB(this, componentDrawer.getKey(), componentDrawer));
                    }
                    case TextDrawer textDrawer -> {
                        drawers.add(new ConsumingCommandC(this, textDrawer.getKey(), textDrawer));
                    }
                    default -> {
                    }
                }
            }
        }
        Collections.reverse(drawers);
        return drawers;
    }

    public void setRepository(@NotNull GraphRow graphRow) {
        this.graphRow = graphRow;
    }

    public RowFactoryApi newDrawer() {
        return new RowFactory(this);
    }

    /**
     * Returns the width used, measured from the style's lane index. With a null style, paint is
     * not called, the start offset is 0, and only the font is saved and restored.
     */
    private int drawRow(int row, boolean paintRow, GC gc, @NotNull LaneProvider lanes, @Nullable IndexedCellStyle style, boolean drawRefs, @Nullable Counter counter) {
        int rowHeight = getLane();
        boolean hasStyle = style != null;
        int laneWidth = lanes.getWidth();
        int laneHeight = lanes.getHeight();
        Color background = hasStyle ? gc.getBackground() : null;
        Color foreground = hasStyle ? gc.getForeground() : null;
        Font font = gc.getFont();
        int antialias = hasStyle ? GcState.saveAntialias(gc) : gc.getAntialias();
        try {
            int laneIndex = hasStyle ? style.laneIndex : 0;
            int rowIndex = hasStyle ? style.rowIndex : 0;
            int x = laneIndex;
            if (paintRow) {
                if (hasStyle) {
                    paint(row, style, gc);
                }
                // Advances past the row's graph area; for example, a lane value of 3 and row 2
                // shift x by 10 + 4 * 2 = 18.
                x += 10 + (rowHeight + 1) * row;
            }

            if (counter != null) {
                counter.record(x);
            }

            if (drawRefs) {
                gc.setLineWidth(1);
                gc.setFont(UiThread.getInstance().getFont());
                boolean headSeen = false;
                int startX = x;
                boolean anyDrawn = false;
                // Contexts that get no individual cell, because of overflow or because they are
                // hidden, are gathered here and later shown as one collapsed label.
                List<DrawContext> pendingRefs = new ArrayList();
                boolean overflow = false;
                List<DrawContext> contexts = lanes.getLaneConnections(this.graphRow);
                List drawnCells = new ArrayList();
                for (DrawContext context : contexts) {
                    List<ColumnCell> cells = new ArrayList();
                    boolean head = false;
                    // A local ref decides head first, then a remote or tracked ref; a context with
                    // neither must be anonymous. Head refs stay individually drawn after overflow.
                    if (context.hasLocalRef()) {
                        head = Assertions.assertNotNull(context.getLocalRef()).isHead();
                        if (isHeadRef(context)) {
                            // HEAD gets its own cell after all other refs
                            Assertions.assertTrue(!headSeen);
                            headSeen = true;
                            continue;
                        }
                    } else if (context.hasRemoteRef() || context.hasTrackedRef()) {
                        head = Assertions.assertNotNull(context.getRemoteRef()).isHead();
                    } else {
                        Assertions.assertTrue(context.isAnonymous());
                    }
                    cells.add(lanes.createDrawer(context, this, style, laneWidth));
                    // When overflow is already set, nothing has been collapsed yet, and this is
                    // the last context with a single ref, overflow is cleared. That ref is then
                    // drawn on its own instead of as a collapsed label holding one item.
                    if (overflow && pendingRefs.isEmpty() && context.getRefCount() == 1 && contexts.getLast() == context) {
                        overflow = false;
                    }
                    boolean noneDrawn = true;
                    for (ColumnCell cell : cells) {
                        // once the available width is exceeded, only head refs are drawn individually
                        if ((!overflow || head) && !context.isHidden()) {
                            noneDrawn = false;
                            // Cells after the first are separated by a 5-pixel gap, and each cell
                            // also gets one pixel before and one after its own width.
                            if (anyDrawn) {
                                x += 5;
                            } else {
                                anyDrawn = true;
                            }
                            x++;
                            drawnCells.add(cell);
                            x = cell.layoutCell(x, rowIndex, row, true, style, gc) + 1;
                        }
                    }
                    if (noneDrawn) {
                        pendingRefs.add(context);
                    }
                    // Overflow stays set once it is raised; it triggers when the width used since
                    // the refs began exceeds the lane provider's height.
                    overflow |= x - startX > laneHeight;
                }
                if (pendingRefs.size() > 0) {
                    // The collapsed label takes every pending context and starts one pixel after
                    // the last drawn cell.
                    int refX = x + 1;
                    Color defaultColor = hasStyle ? style.colors.getDefaultColor() : null;
                    Color textColor = hasStyle ? style.colors.getTextColor(this, style.highlighted) : null;
                    RefsLabelDrawer refsDrawer = new RefsLabelDrawer(pendingRefs, refX, defaultColor, textColor, hasStyle ? style.colors.getTruncatedBackground() : null, this);
                    drawnCells.add(refsDrawer);
                    x = refsDrawer.layoutCell(refX, rowIndex, row, true, style, gc) + 1;
                }
                // A non-null action from the lane color lookup adds a tag cell 5 pixels further
                // right.
                ActionHandler action = lanes.getLaneColor(this.graphRow);
                if (action != null) {
                    TagCell tag = new TagCell(this, action, laneWidth);
                    x += 5;
                    x = tag.layoutCell(x, rowIndex, row, true, style, gc);
                    drawnCells.add(tag);
                }
                // The HEAD ref skipped in the loop is drawn last as an image cell. It is preceded
                // by a gap only when some ref was drawn individually.
                if (headSeen) {
                    if (anyDrawn) {
                        x += 5;
                    }
                    ImageCell image = new ImageCell(this);
                    x = image.layoutCell(x, rowIndex, row, true, style, gc);
                    drawnCells.add(image);
                }
                // The cache is replaced only on styled passes, so an unstyled pass leaves the
                // previous cells for hit-testing; with no drawn cells, the existing cached list,
                // if any, is emptied.
                if (hasStyle) {
                    if (drawnCells.isEmpty()) {
                        List items = this.refCache.getItems(false);
                        if (items != null) {
                            items.clear();
                        }
                    } else {
                        Lists.setAll(this.refCache.getItems(true), drawnCells);
                    }
                }
                // A trailing 5-pixel margin is added only when at least one cell was produced.
                if (drawnCells.size() > 0) {
                    x += 5;
                }
            }
            return x - laneIndex;
        } finally {
            if (hasStyle) {
                gc.setBackground(background);
                gc.setForeground(foreground);
                GcState.restoreAntialias(gc, antialias);
            }
            gc.setFont(font);
        }
    }

    /**
     * Produces an image of the cell painted at the origin, with a height equal to the cell's end
     * value. With remeasure, the cell is first laid out into a throwaway image to refresh its
     * stop, and the final width comes from that new stop. The returned image is not disposed here.
     */
    private static Image renderImage(@NotNull ColumnCell column, boolean remeasure, @NotNull CellStyle style, @NotNull Display display) {
        int end = column.getEnd();
        if (remeasure) {
            int width = (column.getStop() - column.getStart()) + 1;
            Image image = new Image(display, width, end);
            column.setStop(paintTo(column, style, end, image));
            image.dispose();
        }
        int width = (column.getStop() - column.getStart()) + 1;
        Image image = new Image(display, width, end);
        paintTo(column, style, end, image);
        return image;
    }

    /**
     * Lays the cell out at x 0, row 0, unselected, on a fresh GC over the image, and returns the
     * end x the cell reports. The GC is disposed even if layout throws.
     */
    private static int paintTo(@NotNull ColumnCell column, @NotNull CellStyle style, int height, Image image) {
        GC gc = new GC(image);
        try {
            gc.setAntialias(1);
            gc.setLineWidth(1);
            gc.setFont(UiThread.getInstance().getFont());
            return column.layoutCell(0, 0, height, false, style, gc);
        } finally {
            gc.dispose();
        }
    }

    /**
     * True only for a local ref that reports isHead and whose local name is exactly "HEAD"; such a
     * context is drawn as the trailing image instead of a label.
     */
    private static boolean isHeadRef(@NotNull DrawContext context) {
        if (!context.hasLocalRef()) {
            return false;
        }
        RefLabelInfo ref = context.getLocalRef();
        String name = context.getLocalName();
        return ref != null && ref.isHead() && "HEAD".equals(name);
    }
}
