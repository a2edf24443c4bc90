/*
 * Paints the log model's rows on a canvas and turns mouse, wheel, resize and scroll bar input into
 * scrolling, selection and tooltips. scrollTo clamps the top row, updates the scroll bar, redraws
 * the canvas and tells the scroll listeners. paint draws the selection backgrounds first, then
 * lets the row renderer draw the graph and message clipped left of the text columns, then draws
 * each text column in its fixed slot. Callers must call update after the model's rows change, so
 * the top row is clamped again and the cached tooltip row is reset.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The drawn table of the commit graph: a row per shown commit of the log model, the graph and message painted by
 * the row renderer, the other columns right-aligned behind.
 */
final class CommitTable {
    /**
     * Fixed pixel width of each text column; the last 4 pixels of each column stay empty as a gap.
     */
    private static final int COLUMN_WIDTH = 140;

    /** Told which commit is at the top and the index of the last visible row after scrolling or resizing. */
    @FunctionalInterface
    interface ScrollListener {
        void scrolled(@Nullable ObjectId topCommit, int lastVisibleRow);
    }

    @NotNull private final LogModel model;
    @NotNull private final Canvas canvas;
    @NotNull private final CommitRowRenderer renderer;
    @NotNull private GraphColumns columns;
    private final List<ScrollListener> scrollListeners = new ArrayList<>();
    private final List<Listener> selectionListeners = new ArrayList<>();
    private int topIndex;
    /**
     * Row where the last click without Shift landed; -1 means no anchor yet, so a Shift click then
     * acts like a plain click.
     */
    private int anchorIndex = -1;
    /**
     * Row and item state of the current tooltip; -1 forces the next mouse move to compute it anew.
     */
    private int toolTipIndex = -1;
    private boolean toolTipOnItem;

    CommitTable(@NotNull LogModel model, @NotNull Canvas canvas, @NotNull CommitRowRenderer renderer, @NotNull GraphColumns columns) {
        this.model = model;
        this.canvas = canvas;
        this.renderer = renderer;
        this.columns = columns;
        canvas.addListener(SWT.Paint, this::paint);
        canvas.addListener(SWT.MouseDown, this::onMouseDown);
        canvas.addListener(SWT.MouseDoubleClick, e -> model.openSelection());
        // doit is cleared so the canvas does not also scroll on its own; a positive count moves
        // up, e.g. top 10 and count 3 gives 7.
        canvas.addListener(SWT.MouseVerticalWheel, e -> {
            e.doit = false;
            scrollTo(topIndex - e.count);
        });
        canvas.addListener(SWT.Resize, e -> update());
        canvas.addListener(SWT.MouseMove, this::showToolTip);
        final ScrollBar bar = canvas.getVerticalBar();
        if (bar != null) {
            bar.addListener(SWT.Selection, e -> scrollTo(bar.getSelection()));
        }
    }

    @NotNull
    Canvas getCanvas() {
        return canvas;
    }

    @NotNull
    GraphColumns getColumns() {
        return columns;
    }

    void setColumns(@NotNull GraphColumns columns) {
        this.columns = columns;
        canvas.redraw();
    }

    void addScrollListener(@NotNull ScrollListener listener) {
        scrollListeners.add(listener);
    }

    void addSelectionListener(@NotNull Listener listener) {
        selectionListeners.add(listener);
    }

    int getRowCount() {
        return model.getRows().size();
    }

    /** Takes the rows anew from the model after it changed. */
    void update() {
        if (canvas.isDisposed()) {
            return;
        }
        toolTipIndex = -1;
        scrollTo(topIndex);
    }

    void showRow(int index) {
        final int visible = visibleRowCount();
        if (index < topIndex) {
            scrollTo(index);
        } else if (index >= topIndex + visible) {
            // Scrolls so the row becomes the last visible one: top 10, 20 visible and index 35
            // gives scrollTo(16), showing rows 16 to 35.
            scrollTo(index - visible + 1);
        }
    }

    private int rowHeight() {
        // Font height plus 2 pixels; paint, hit-testing and the tooltip all derive the row from y
        // divided by this value.
        return GcState.fontHeight(canvas.getDisplay()) + 2;
    }

    private int visibleRowCount() {
        // At least 1, so a canvas with no height still divides safely and scrolls by whole rows.
        return Math.max(1, canvas.getClientArea().height / rowHeight());
    }

    private void scrollTo(int index) {
        final List<CommitChange> rows = model.getRows();
        // The top row is kept so the last page stays full: 100 rows and 20 visible turn
        // scrollTo(95) into 80, and fewer rows than visible give 0.
        topIndex = Math.max(0, Math.min(index, rows.size() - visibleRowCount()));
        final ScrollBar bar = canvas.getVerticalBar();
        if (bar != null) {
            // The maximum is at least 1 so an empty log still gets a valid range; thumb and page
            // size both equal one screen of rows.
            bar.setValues(topIndex, 0, Math.max(1, rows.size()), visibleRowCount(), 1, visibleRowCount());
        }
        canvas.redraw();
        final ObjectId top = topIndex < rows.size() ? rows.get(topIndex).getId() : null;
        // Index of the last row on screen, -1 when the log is empty.
        final int last = Math.min(rows.size(), topIndex + visibleRowCount()) - 1;
        for (ScrollListener listener : List.copyOf(scrollListeners)) {
            listener.scrolled(top, last);
        }
    }

    private void paint(@NotNull Event event) {
        final GC gc = event.gc;
        final Rectangle area = canvas.getClientArea();
        gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        gc.fillRectangle(area);
        final String message = model.getMessage();
        // While the model reports a message, only that message is painted and no rows are drawn.
        if (message != null) {
            gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND));
            gc.drawText(message, area.x + 8, area.y + 8, true);
            return;
        }
        final List<CommitChange> rows = model.getRows();
        final int first = Math.min(topIndex, rows.size());
        // One row beyond the screen is included so a partly visible row at the bottom is painted
        // as well.
        final List<CommitChange> visible = rows.subList(first, Math.min(rows.size(), first + visibleRowCount() + 1));
        final Set<CommitChange> selected = Set.copyOf(model.getSelectedCommits());
        final int rowHeight = rowHeight();
        final List<String> textColumns = columns.getIds().stream()
            .filter(id -> !id.equals(GraphColumns.GRAPH) && !id.equals(GraphColumns.MESSAGE)).toList();
        // Text columns are packed against the right edge: 800 pixels wide with 3 text columns puts
        // them at x 380, leaving 0 to 380 for graph and message.
        final int textLeft = area.width - textColumns.size() * COLUMN_WIDTH;
        gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
        // Selection backgrounds are filled before any drawing, so the renderer and text columns
        // paint on top of them.
        for (int i = 0; i < visible.size(); i++) {
            if (selected.contains(visible.get(i))) {
                gc.fillRectangle(0, i * rowHeight, area.width, rowHeight);
            }
        }
        // Keeps the renderer's output out of the text columns; a negative left edge becomes an
        // empty clip.
        gc.setClipping(0, 0, Math.max(0, textLeft), area.height);
        renderer.setRows(selected, textLeft);
        renderer.paintRows(new VisibleRows(rows, first, visible.size()), textLeft - 4, false, gc, canvas.getDisplay(), event);
        renderer.paintRows(new VisibleRows(rows, first, visible.size()), 0, true, gc, canvas.getDisplay(), event);
        gc.setClipping((Rectangle) null);
        for (int i = 0; i < visible.size(); i++) {
            gc.setForeground(canvas.getDisplay().getSystemColor(selected.contains(visible.get(i)) ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_LIST_FOREGROUND));
            int x = textLeft;
            for (String column : textColumns) {
                final String text = GraphColumns.textOf(column, visible.get(i));
                if (text != null) {
                    gc.setClipping(x, i * rowHeight, COLUMN_WIDTH - 4, rowHeight);
                    gc.drawText(text, x, i * rowHeight + 1, true);
                }
                x += COLUMN_WIDTH;
            }
        }
        gc.setClipping((Rectangle) null);
    }

    /** The tooltip names the refs, id, author and message of the row under the mouse, or what an item under it stands for. */
    private void showToolTip(@NotNull Event event) {
        final List<CommitChange> rows = model.getRows();
        final int index = topIndex + event.y / rowHeight();
        final LogEntry entry = new LogEntry();
        final boolean onItem = renderer.fillItem(event.x, event.y, entry);
        // On each mouse move the tooltip is only set anew when the row or the item state changed,
        // so it does not flicker while the mouse moves within one row.
        if (index == toolTipIndex && onItem == toolTipOnItem) {
            return;
        }
        toolTipIndex = index;
        toolTipOnItem = onItem;
        // An item under the mouse takes precedence; only otherwise, and only on a real row, does
        // the row itself fill the tooltip.
        if (!onItem && index >= 0 && index < rows.size()) {
            renderer.fillRow(rows.get(index), index, entry, new BooleanFlag());
        }
        // An empty entry clears the tooltip.
        canvas.setToolTipText(entry.getSize() > 0 ? entry.toString() : null);
    }

    private void onMouseDown(@NotNull Event event) {
        final List<CommitChange> rows = model.getRows();
        final int index = topIndex + event.y / rowHeight();
        if (index < 0 || index >= rows.size()) {
            return;
        }
        final CommitChange commit = rows.get(index);
        // Modifiers are checked in order: Alt toggles the branch filter, the platform modifier
        // toggles this row's selection, Shift selects the range to the anchor.
        if ((event.stateMask & SWT.ALT) != 0) {
            model.toggleBranchFilter(commit);
        } else if ((event.stateMask & SWT.MOD1) != 0) {
            model.select(commit, !model.getSelectedCommits().contains(commit), SelectionMode.PRESERVE);
        } else if ((event.stateMask & SWT.SHIFT) != 0 && anchorIndex >= 0 && anchorIndex < rows.size()) {
            // The range includes both ends: anchor 5 and click 2 select rows 2 to 5.
            model.selectCommits(rows.subList(Math.min(anchorIndex, index), Math.max(anchorIndex, index) + 1), false);
        } else if (event.button == 1 || !model.getSelectedCommits().contains(commit)) {
            model.select(commit, true, SelectionMode.SET);
        }
        // Shift clicks leave the anchor alone, so repeated Shift clicks all extend from the same
        // row.
        if ((event.stateMask & SWT.SHIFT) == 0) {
            anchorIndex = index;
        }
    }

    void fireSelection() {
        canvas.redraw();
        final Event event = new Event();
        event.type = SWT.Selection;
        event.widget = canvas;
        // Sends a synthetic Selection event; a copy of the list lets listeners register others
        // while being notified.
        for (Listener listener : List.copyOf(selectionListeners)) {
            listener.handleEvent(event);
        }
    }

    /**
     * The visible rows as the graph model the renderer paints, the first at y 0; the rows beyond the view, whose lanes the
     * lines across its edges follow, are counted on from the first (those above it negative).
     */
    private static final class VisibleRows implements GraphModel {
        @NotNull private final List<CommitChange> rows;
        private final int first;
        private final int count;

        VisibleRows(@NotNull List<CommitChange> rows, int first, int count) {
            this.rows = rows;
            this.first = first;
            this.count = count;
        }

        @Override
        public int getRowCount() {
            return count;
        }

        @Override
        public int getLaneCount() {
            return getMaxLane() + 1;
        }

        @Override
        public int getMaxLane() {
            int max = 0;
            // Counts from -1 when there is a row above the view, so lines coming in from above
            // widen the lane count too.
            for (int n = Math.max(-1, -first); n < count; n++) {
                final CommitChange row = rows.get(first + n);
                max = Math.max(max, Math.max(row.getColumn(), row.getLanes().size() - 1));
            }
            return max;
        }

        @Override
        public Linkable getItem(int n) {
            // Indexes outside the log, above the first or past the last row, have no item.
            if (first + n < 0 || first + n >= rows.size()) {
                return null;
            }
            final CommitChange commit = rows.get(first + n);
            return () -> commit;
        }

        @Override
        public Set getLinks() {
            return Set.of();
        }
    }
}
