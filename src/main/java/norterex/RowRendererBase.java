package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints the rows of a commit graph: the lane dot of each commit, the items around its message and the message,
 * and fills the tooltip of a row.
 */
public abstract class RowRendererBase {
    /**
     * Pixels between two lane columns, and after each ref label.
     */
    private static final int DOT_GAP = 4;

    @NotNull
    protected final StyleFactory styleFactory;
    @NotNull
    protected final DrawerFactory drawerFactory;
    /**
     * Set anew by every paintRows; the lanes and the row factory use the height of the last paint.
     */
    private int rowHeight;
    /** Where the items painted from the right edge of the current row have reached. */
    private int backwardX;
    @NotNull
    private Set<CommitChange> selectedRows = Set.of();
    /** Where the messages of the rows must end. */
    private int messageEnd = Integer.MAX_VALUE;
    /** The tooltip writers of the items painted since the rows were set, by where they were painted. */
    private final Map<Rectangle, Consumer> items = new HashMap<>();

    protected RowRendererBase(@NotNull StyleFactory styleFactory, @NotNull DrawerFactory drawerFactory) {
        this.styleFactory = styleFactory;
        this.drawerFactory = drawerFactory;
    }

    @NotNull
    public abstract GraphStyle getStyle();

    /** The rows painted as selected and where their messages end, from now on. */
    void setRows(@NotNull Set<CommitChange> selectedRows, int messageEnd) {
        this.selectedRows = selectedRows;
        this.messageEnd = messageEnd;
        // The items of earlier rows are forgotten here only; a repaint without this puts equal
        // rectangles again, which replace their old entries.
        items.clear();
    }

    /** Writes the tooltip of the item painted at the point; false where there is none. */
    boolean fillItem(int x, int y, @NotNull LogEntry entry) {
        // The first hit in the map's order wins where items overlap; items without an action never
        // answer and don't hide those beneath.
        for (Map.Entry<Rectangle, Consumer> item : items.entrySet()) {
            if (item.getKey().contains(x, y) && item.getValue() != null) {
                item.getValue().accept(entry);
                return true;
            }
        }
        return false;
    }

    protected abstract int paintCommit(CommitChange commit, int x, int l, int r, int y, GC gc, Color normal, Color highlighted,
                                       Display display, IndexedCellStyle style, LaneProvider layout, Event paintEvent);

    @NotNull
    protected abstract CommitCopyKind getChangeType(CommitChange commit);

    @Nullable
    protected abstract List getFileChanges(CommitChange commit, boolean filesOnly);

    /**
     * Paints all rows from startX, left to right or (from the right edge) right to left; returns the farthest x reached.
     * The messages painted afterwards end before the items painted from the right.
     */
    protected int paintRows(@NotNull GraphModel model, int startX, boolean forward, GC gc, Display display, Event event) {
        // Two pixels above the font, e.g. a 14 pixel font gives 16 pixel rows, an 8 pixel dot and
        // a lane step of 12.
        rowHeight = GcState.fontHeight(display) + 2;
        final RowFactoryApi rowFactory = new GcRowFactory();
        final int scale = GcState.getScale(display);
        final CellLayout signedIcon = new MarkerIcon(getStyle(), scale);
        final CellLayout notesIcon = new LinesIcon(getStyle(), rowHeight, scale);
        int farthest = startX;
        if (forward) {
            // Edges are drawn before any dot so the dots cover the line ends; a backward pass
            // draws no edges.
            paintEdges(model, startX, gc, display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        }
        for (int row = 0; row < model.getRowCount(); row++) {
            final Linkable item = model.getItem(row);
            // Rows without a commit keep their height but get nothing painted.
            if (item == null || !(item.getPayload() instanceof CommitChange commit)) {
                continue;
            }
            final int y = row * rowHeight;
            final boolean selected = selectedRows.contains(commit);
            // the row's text colour, which the painting methods take for the message, the lane dot and uncoloured labels
            final Color normal = display.getSystemColor(selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_LIST_FOREGROUND);
            final Color highlighted = normal;
            final IndexedCellStyle style = new IndexedCellStyle(commit.getColumn(), row, commit.isHighlighted(), normal, getStyle(),
                    null, signedIcon, notesIcon, (model.getMaxLane() + 1) * rowHeight);
            int x = startX;
            if (forward) {
                x = paintForward(commit, row, y, rowHeight, x, gc, normal, highlighted, display, style, null, event, rowFactory, MessagePosition.BEFORE_MESSAGE);
                // The message must end at messageEnd, which a backward pass run before has
                // narrowed to where the right-hand items begin.
                x = paintCommit(commit, x, y, messageEnd, y, gc, normal, highlighted, display, style, null, event);
                x = paintForward(commit, row, y, rowHeight, x, gc, normal, highlighted, display, style, null, event, rowFactory, MessagePosition.AFTER_MESSAGE);
                farthest = Math.max(farthest, x);
            } else {
                // Each row starts again from the right edge; the leftmost end over all rows is
                // kept.
                backwardX = startX;
                backwardX = paintBackward(commit, row, y, rowHeight, gc, normal, highlighted, display, style, null, event, rowFactory, MessagePosition.IN_FRONT_OF_AUTHOR);
                farthest = Math.min(farthest, backwardX);
            }
        }
        if (!forward) {
            // Messages end before the leftmost right-hand item of any row; only setRows widens
            // this again, so the backward pass must run before the forward one.
            messageEnd = Math.min(messageEnd, farthest);
        }
        return farthest;
    }

    /**
     * The lines from each commit to its parents, row by row from the row above the view to the one below it: a lane leaves
     * the dot of its commit, passes the rows between in its column and ends beside its parent, where these lie outside the view too.
     */
    private void paintEdges(@NotNull GraphModel model, int startX, GC gc, Color color) {
        gc.setForeground(color);
        // Starts one row above and ends one row below the view, so lanes from commits just outside
        // it are drawn; rows without a commit are skipped.
        for (int row = -1; row < model.getRowCount(); row++) {
            final CommitChange commit = commitAt(model, row);
            if (commit == null) {
                continue;
            }
            final CommitChange above = commitAt(model, row - 1);
            final CommitChange below = commitAt(model, row + 1);
            final List<ObjectId> lanes = commit.getLanes();
            for (CommitChange parent : commit.getParents()) {
                // The first parent continues in the commit's own column; another parent in the
                // column of the lane that waits for it.
                final int column = parent == commit.getParents().getFirst() ? commit.getColumn() : lanes.indexOf(parent.getId());
                paintLane(startX, row, commit.getColumn(), parent.getId(), column, below, gc);
            }
            for (int column = 0; column < lanes.size(); column++) {
                final ObjectId parent = lanes.get(column);
                // A lane passes through this row only if the row above had the same parent in the
                // same column; the commit's own column is left to its parents.
                if (parent != null && column != commit.getColumn() && above != null && column < above.getLanes().size()
                    && parent.equals(above.getLanes().get(column))) {
                    paintLane(startX, row, column, parent, column, below, gc);
                }
            }
        }
    }

    /** The line of a lane from a row to the next, into the dot of the next row's commit where that is the parent it waits for. */
    private void paintLane(int startX, int row, int fromColumn, @NotNull ObjectId parent, int column, @Nullable CommitChange below, GC gc) {
        // The line bends into the next row's dot only when that commit is the awaited parent;
        // otherwise it stays in its column.
        final int toColumn = below != null && parent.equals(below.getId()) ? below.getColumn() : column;
        // With 16 pixel rows: step 12 and offset startX + 4, so column 2 runs through startX + 28,
        // from y 8 to y 24 for row 0, through the dot centres.
        final int step = Math.max(4, rowHeight / 2) + DOT_GAP;
        final int offset = startX + Math.max(4, rowHeight / 2) / 2;
        gc.drawLine(offset + fromColumn * step, row * rowHeight + rowHeight / 2, offset + toColumn * step, (row + 1) * rowHeight + rowHeight / 2);
    }

    @Nullable
    private static CommitChange commitAt(@NotNull GraphModel model, int row) {
        final Linkable item = model.getItem(row);
        return item != null && item.getPayload() instanceof CommitChange commit ? commit : null;
    }

    /** Before the message the lane dot of the commit and the labels of its refs are painted; returns where the next item starts. */
    protected int paintForward(CommitChange commit, int lineNo, int commitY, int rowY, int x, GC gc, Color normal, Color highlighted,
                               Display display, IndexedCellStyle style, @Nullable LaneProvider layout, Event paintEvent,
                               @NotNull RowFactoryApi rowFactory, MessagePosition position) {
        if (position != MessagePosition.BEFORE_MESSAGE) {
            return x;
        }
        final int size = Math.max(4, rowHeight / 2);
        final int dotX = x + style.laneIndex * (size + DOT_GAP);
        gc.setBackground(commit.isHighlighted() ? highlighted : normal);
        // Centered in the row: with 16 pixel rows and an 8 pixel dot, 4 pixels below the row top.
        gc.fillOval(dotX, commitY + (rowHeight - size) / 2, size, size);
        // Labels start after all lanes, not after the commit's own: lane 0 of three lanes with 16
        // pixel rows puts them at x + 36.
        int labelX = x + Math.max(style.laneIndex + 1, style.width / Math.max(1, rowHeight)) * (size + DOT_GAP);
        final IndexedCellStyle labelStyle = new IndexedCellStyle(style.laneIndex, style.rowIndex, true, normal, getStyle(),
                new ArrowIcon(true, 1), null, null, 1);
        final CommitRefRow refRow = new LabelRow(commit);
        for (DrawContext label : DrawContext.labelsOf(commit.getRefs())) {
            // Each label starts DOT_GAP after the one before ends.
            labelX = drawerFactory.createDrawer(label, refRow, labelStyle, Integer.MAX_VALUE)
                    .layoutCell(labelX, commitY, rowHeight, true, labelStyle, gc) + DOT_GAP;
        }
        return labelX;
    }

    /** Items painted from the right edge belong to the subclasses; the base tells where the last of them ended. */
    protected int paintBackward(CommitChange commit, int lineNo, int commitY, int rowY, GC gc, Color normal, Color highlighted,
                                Display display, IndexedCellStyle style, @Nullable LaneProvider layout, Event paintEvent,
                                @NotNull RowFactoryApi rowFactory, MessagePosition position) {
        // Returns the start unchanged: without an override nothing is reserved on the right and
        // messages end at the right edge.
        return backwardX;
    }

    public void appendCommitText(CommitChange commit, StringBuilder b) {
        // Abbreviated id and a space; subclasses append after it.
        b.append(ObjectIdFactory.abbreviate(commit.getId())).append(' ');
    }

    /** The head of a row's tooltip, which ends it: the text of a row that stands for commits not read yet. */
    protected void fillRowBase(@NotNull CommitChange commit, int lineNo, @NotNull LogEntry entry, BooleanFlag needsRecolor) {
        // A placeholder row shows only its text; a commit whose info isn't loaded yet only asks to
        // be recoloured.
        if (commit.getPlaceholder() != null) {
            entry.append(commit.getPlaceholder());
        } else if (commit.getCommitInfo() == null) {
            needsRecolor.set(true);
        }
    }

    /** Rows of commits not read yet get nothing beyond their head. */
    protected boolean shouldSkip(@NotNull CommitChange commit, int lineNo) {
        return commit.isPartial() || commit.getPlaceholder() != null;
    }

    /** The end of a row's tooltip, after its refs: the commit id, its author, the full message and the changed files. */
    protected void fillRowTail(@NotNull CommitChange commit, @NotNull LogEntry entry) {
        final CommitInfo4 info = commit.getCommitInfo();
        if (info == null) {
            return;
        }
        // A blank line separates the tail from a head that wrote anything.
        if (entry.getSize() > 0) {
            entry.newLine(2);
        }
        entry.appendBold(ObjectIdFactory.abbreviate(commit.getId()));
        entry.append(" " + info.getAuthorName() + " <" + info.getAuthorEmail() + ">");
        final CommitCopyKind changeType = getChangeType(commit);
        if (changeType != CommitCopyKind.NONE) {
            entry.newLine(1);
            // Any kind other than NONE and RENAME is told as a copy.
            entry.appendDetail(changeType == CommitCopyKind.RENAME ? "Renames files." : "Copies files.");
        }
        entry.newLine(1);
        entry.append(info.getMessage());
        final List changes = getFileChanges(commit, true);
        // Only files are counted; null or empty lists add no line.
        if (changes != null && !changes.isEmpty()) {
            entry.newLine(1);
            entry.appendDetail(changes.size() == 1 ? "1 file changed" : changes.size() + " files changed");
        }
    }

    /** Paints the row items straight into the gc, the text vertically centered in the row. */
    private final class GcRowFactory implements RowFactoryApi {
        @Override
        public int addItem(CellLayout layout, Object anchor, Consumer action, int x, int y, int reserveRight, CellStyle style, GC gc) {
            layout.paint(x, y, rowHeight, gc);
            // Kept by position so fillItem finds the action at a point; an equal rectangle
            // replaces the earlier entry.
            items.put(new Rectangle(x, y, layout.getWidth(), rowHeight), action);
            return x + layout.getWidth();
        }

        @Override
        public int addText(String text, Color color, Object anchor, Consumer action, int x, int y, int reserveRight, CellStyle style, GC gc) {
            if (color != null) {
                gc.setForeground(color);
            }
            // Centers the text: a 14 pixel font in a 16 pixel row is drawn 1 pixel below the row
            // top.
            gc.drawText(text, x, y + (rowHeight - gc.getFontMetrics().getHeight()) / 2, true);
            items.put(new Rectangle(x, y, gc.textExtent(text).x, rowHeight), action);
            return x + gc.textExtent(text).x;
        }
    }

    /** The row the ref labels of a commit are drawn for: their colours follow the commit's lane. */
    private static final class LabelRow extends CommitRefRow {
        private final int lane;

        LabelRow(@NotNull CommitChange commit) {
            super(commit, forRow -> null);
            // The lane is read once, when the row is made.
            lane = commit.getColumn();
        }

        @Override
        public int getLane() {
            return lane;
        }

        // only the labels are drawn for this row, never the row itself
        @Override
        protected void paint(int x, @NotNull IndexedCellStyle style, GC gc) {
        }
    }
}
