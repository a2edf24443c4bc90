/*
 * Draws a scrollable list of rows on a canvas and handles selection, keyboard navigation,
 * tooltips, context menus and a drop marker itself, while subclasses paint the rows. All state
 * lives in the row list, the selection set and a few indices: topIndex is the first visible row,
 * the anchor is where Shift extends from, the focus is where the keyboard moves from, and the drop
 * index marks where a dragged item would land. Every change to rows, selection or size goes
 * through onLayout, which clamps the scroll position, updates the scroll bar and notifies the
 * layout listeners before a repaint.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table of rows drawn on a canvas: subclasses paint the visible rows, the panel scrolls them, selects them with
 * mouse and keyboard, finds the cell under a point and shows where dragged items would be dropped.
 */
public abstract class BasePanel implements Listener {
    private static final int ROW_PADDING = 4;

    private final Canvas canvas;
    private final List<Object> rows = new ArrayList<>();
    private final Set<Object> selection = new HashSet<>();
    private final List<Runnable> layoutListeners = new ArrayList<>();
    /**
     * Fixed at construction from the canvas font, so a later font change does not alter the row
     * height.
     */
    private final int rowHeight;
    private int topIndex;
    /**
     * -1 means no anchor, so Shift selection then falls back to a plain selection.
     */
    private int anchorIndex = -1;
    private int focusIndex = -1;
    /**
     * -1 means no drop target is shown.
     */
    private int dropIndex = -1;
    @Nullable
    private DropPosition dropPosition;
    @Nullable
    private LinkHandler linkHandler;

    protected BasePanel(@NotNull Composite parent) {
        canvas = new Canvas(parent, SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
        rowHeight = GcState.getFontHeight(canvas) + ROW_PADDING;
        // The panel listens to its own canvas for every event type that handleEvent dispatches.
        for (int type : new int[]{SWT.Paint, SWT.Resize, SWT.MouseDown, SWT.KeyDown, SWT.MouseHover, SWT.MenuDetect,
                SWT.FocusIn, SWT.FocusOut, SWT.Dispose}) {
            canvas.addListener(type, this);
        }
        canvas.getVerticalBar().addListener(SWT.Selection, this);
    }

    /** Called before the visible rows are painted, to measure what they need. */
    protected abstract void prepareRows(int firstRow, int endRow, List rows, Set selected, int width, int rowHeight, GC gc, Event event);

    protected abstract void paintRows(List rows, Set selected, int top, int width, int height, boolean focused, @Nullable PaintContext paintContext, GC gc, Event event);

    /** Fills the tooltip of the item for the x position in its row; sets the flag when the rows are to be repainted. */
    protected abstract void onRowActionGeneric(Object item, int x, LogEntry tooltip, BooleanFlag repaint);

    protected abstract void releaseResources();

    @NotNull
    public Control getControl() {
        return canvas;
    }

    public int getStyle() {
        return canvas.getStyle();
    }

    public void addListener(int eventType, @NotNull Listener listener) {
        canvas.addListener(eventType, listener);
    }

    /** The runnable runs whenever the rows, their selection or the size of the panel change. */
    public void addLayoutListener(@NotNull Runnable listener) {
        layoutListeners.add(listener);
    }

    public void setLinkHandler(@Nullable LinkHandler linkHandler) {
        this.linkHandler = linkHandler;
    }

    public void redraw() {
        canvas.redraw();
    }

    public void setRows(@NotNull List<?> items) {
        rows.clear();
        rows.addAll(items);
        // Selection is kept only for items still present, compared by equals; the anchor and focus
        // indices are merely clamped and may now point at different items, or at -1 when the list
        // is empty.
        selection.retainAll(new HashSet<>(rows));
        anchorIndex = Math.min(anchorIndex, rows.size() - 1);
        focusIndex = Math.min(focusIndex, rows.size() - 1);
        // Keeps the view from scrolling past the end, e.g. with 50 rows, 10 visible and topIndex
        // 45 the top becomes 40.
        topIndex = Math.max(0, Math.min(topIndex, rows.size() - visibleRowCount()));
        onLayout();
        redraw();
    }

    public int getRowCount() {
        return rows.size();
    }

    public int rowHeight() {
        return rowHeight;
    }

    /** The y position of the row in the control; rows above the scrolled area give negative values. */
    public int rowTop(int index) {
        // e.g. with topIndex 5 and row height 20, row 7 is at 40 and row 3 at -40.
        return (index - topIndex) * rowHeight;
    }

    /** The index of the row at the y position of the control, -1 if there is none. */
    public int rowAt(int y) {
        if (y < 0) {
            return -1;
        }
        // e.g. y 45 with row height 20 and topIndex 5 gives row 7.
        final int index = topIndex + y / rowHeight;
        return index < rows.size() ? index : -1;
    }

    /** The item, the x position in the row and the row index at the point, null where there is no row. */
    @Nullable
    public CommentBundle findCellAt(int x, int y) {
        final int index = rowAt(y);
        return index < 0 ? null : new CommentBundle(rows.get(index), x, index);
    }

    @NotNull
    public List getSelectedRows() {
        // Returns the selection in row order, not in the order of selecting.
        final List<Object> selected = new ArrayList<>();
        for (Object row : rows) {
            if (selection.contains(row)) {
                selected.add(row);
            }
        }
        return selected;
    }

    @Nullable
    public Object getSelectedItem() {
        final List selected = getSelectedRows();
        // The topmost selected row.
        return selected.isEmpty() ? null : selected.getFirst();
    }

    /** Scrolls so that the row is fully visible. */
    public void showRow(int index) {
        final int visible = Math.max(1, visibleRowCount());
        int top = topIndex;
        if (index < top) {
            top = index;
        } else if (index >= top + visible) {
            // e.g. with 10 visible rows, topIndex 0 and index 15 the top becomes 6, so row 15 ends
            // up as the last visible row.
            top = index - visible + 1;
        }
        top = Math.max(0, Math.min(top, rows.size() - visible));
        if (top != topIndex) {
            topIndex = top;
            updateScrollBar();
            redraw();
        }
    }

    /** Returns whether the drop target changed. */
    public boolean setDropTarget(int index, @NotNull DropPosition position) {
        // Only records the target; the caller repaints when this returns true.
        final boolean changed = index != dropIndex || position != dropPosition;
        dropIndex = index;
        dropPosition = position;
        return changed;
    }

    /** Returns whether there was a drop target. */
    public boolean clearDropTarget() {
        if (dropIndex < 0) {
            return false;
        }
        dropIndex = -1;
        dropPosition = null;
        redraw();
        return true;
    }

    public void onLayout() {
        updateScrollBar();
        // Iterates over a copy so a listener may add listeners while it runs.
        for (Runnable listener : new ArrayList<>(layoutListeners)) {
            listener.run();
        }
    }

    @Override
    public void handleEvent(Event event) {
        switch (event.type) {
            case SWT.Paint -> paint(event);
            case SWT.Resize -> onLayout();
            case SWT.Selection -> {
                // Only the vertical scroll bar is registered for Selection, so this is a scroll.
                topIndex = canvas.getVerticalBar().getSelection();
                redraw();
            }
            case SWT.MouseDown -> onMouseDown(event);
            case SWT.KeyDown -> onKeyDown(event);
            case SWT.MouseHover -> onHover(event);
            case SWT.MenuDetect -> showMenu(event);
            case SWT.FocusIn, SWT.FocusOut -> redraw();
            case SWT.Dispose -> releaseResources();
            default -> {
            }
        }
    }

    private void paint(Event event) {
        final GC gc = event.gc;
        final Rectangle area = canvas.getClientArea();
        gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        gc.fillRectangle(event.x, event.y, event.width, event.height);
        // One row more than fits whole is included so a partly visible last row is painted, e.g.
        // height 95 and row height 20 give 5 rows.
        final int endRow = Math.min(rows.size(), topIndex + area.height / rowHeight + 1);
        // min guards against topIndex being past the end; subclasses get copies of the visible
        // rows and the selection, so they cannot change the panel's state.
        final List<Object> visible = new ArrayList<>(rows.subList(Math.min(topIndex, endRow), endRow));
        final Set<Object> selected = new HashSet<>(selection);
        final boolean focused = canvas.isFocusControl();
        prepareRows(topIndex, endRow, visible, selected, area.width, rowHeight, gc, event);
        // Selection backgrounds are filled before paintRows so the rows are drawn on top of them;
        // without focus a lighter color is used.
        gc.setBackground(canvas.getDisplay().getSystemColor(focused ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_LIGHT_SHADOW));
        for (int i = 0; i < visible.size(); i++) {
            if (selected.contains(visible.get(i))) {
                gc.fillRectangle(0, i * rowHeight, area.width, rowHeight);
            }
        }
        // top is 0 because the visible list already starts at the first visible row; the drop
        // marker is drawn last to stay on top.
        paintRows(visible, selected, 0, area.width, area.height, focused, null, gc, event);
        paintDropTarget(gc, area.width);
    }

    private void paintDropTarget(GC gc, int width) {
        if (dropIndex < 0 || dropPosition == null) {
            return;
        }
        gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
        gc.setLineWidth(2);
        switch (dropPosition) {
            case at -> gc.drawRectangle(1, rowTop(dropIndex) + 1, width - 2, rowHeight - 2);
            case before -> gc.drawLine(0, rowTop(dropIndex), width, rowTop(dropIndex));
            case after -> {
                // The index is clamped to the last row, so after works even for an index past the
                // end.
                final int y = rowTop(Math.min(dropIndex, rows.size() - 1)) + rowHeight;
                gc.drawLine(0, y, width, y);
            }
        }
        // The line width is reset because the GC is shared with later painting.
        gc.setLineWidth(1);
    }

    private void onMouseDown(Event event) {
        canvas.setFocus();
        final int index = rowAt(event.y);
        if (index < 0) {
            // A plain left click below the last row clears the selection; with a modifier it is
            // ignored.
            if (event.button == 1 && (event.stateMask & SWT.MODIFIER_MASK) == 0) {
                setSelection(List.of());
            }
            return;
        }
        final Object row = rows.get(index);
        if (event.button == 3) {
            // A right click on a selected row keeps the whole selection for the context menu; on
            // another row it selects that row alone.
            if (!selection.contains(row)) {
                select(index, false, false);
            }
        } else if (event.button == 1) {
            // MOD1 toggles a single row, Shift extends from the anchor, both together add the
            // range to the selection.
            select(index, (event.stateMask & SWT.MOD1) != 0, (event.stateMask & SWT.SHIFT) != 0);
        }
    }

    private void onKeyDown(Event event) {
        if (rows.isEmpty()) {
            return;
        }
        final int current = focusIndex;
        // A page moves one row less than is visible so one row of context stays on screen.
        final int page = Math.max(1, visibleRowCount() - 1);
        final int target = switch (event.keyCode) {
            // With no focus yet the index is -1, so Down reaches row 0 and Up is clamped to 0.
            case SWT.ARROW_UP -> current - 1;
            case SWT.ARROW_DOWN -> current + 1;
            case SWT.PAGE_UP -> current - page;
            case SWT.PAGE_DOWN -> current + page;
            case SWT.HOME -> 0;
            case SWT.END -> rows.size() - 1;
            // MIN_VALUE marks keys that are not navigation keys; they are left to other listeners.
            default -> Integer.MIN_VALUE;
        };
        if (target == Integer.MIN_VALUE) {
            return;
        }
        final int index = Math.max(0, Math.min(target, rows.size() - 1));
        select(index, false, (event.stateMask & SWT.SHIFT) != 0);
        showRow(index);
        // The key is consumed so the control does not handle it again.
        event.doit = false;
    }

    private void select(int index, boolean toggle, boolean extend) {
        final Object row = rows.get(index);
        focusIndex = index;
        if (extend && anchorIndex >= 0) {
            // The inclusive range between anchor and index, e.g. anchor 2 and index 5 select rows
            // 2 to 5; the anchor stays, so repeated Shift clicks pivot on the same row.
            final List<Object> range = new ArrayList<>(rows.subList(Math.min(anchorIndex, index), Math.max(anchorIndex, index) + 1));
            if (toggle) {
                range.addAll(selection);
            }
            setSelection(range);
            return;
        }
        final List<Object> selected = new ArrayList<>(toggle ? selection : Set.of());
        if (toggle && selection.contains(row)) {
            selected.remove(row);
        } else {
            selected.add(row);
        }
        // Only a non-range selection moves the anchor.
        anchorIndex = index;
        setSelection(selected);
    }

    private void setSelection(@NotNull List<Object> selected) {
        // An unchanged selection returns early, so layout listeners and repaint run only on real
        // changes.
        if (selection.equals(new HashSet<>(selected))) {
            return;
        }
        selection.clear();
        selection.addAll(selected);
        onLayout();
        redraw();
    }

    private void onHover(Event event) {
        final CommentBundle cell = findCellAt(event.x, event.y);
        if (cell == null) {
            canvas.setToolTipText(null);
            return;
        }
        final LogEntry tooltip = new LogEntry();
        final BooleanFlag repaint = new BooleanFlag();
        onRowActionGeneric(cell.linkable, (Integer) cell.index, tooltip, repaint);
        // A tooltip the subclass left empty removes the canvas tooltip.
        canvas.setToolTipText(tooltip.getLength() > 0 ? tooltip.toString() : null);
        if (repaint.isSet()) {
            redraw();
        }
    }

    private void showMenu(Event event) {
        // A MenuDetect that another listener vetoed through doit shows no menu.
        if (linkHandler == null || !event.doit) {
            return;
        }
        // A menu opened from the keyboard has no pointer position and gets null; otherwise the
        // display coordinates are turned into control coordinates.
        final Point location = event.detail == SWT.MENU_KEYBOARD ? null : canvas.toControl(event.x, event.y);
        final Menu menu = new Menu(canvas);
        linkHandler.fillMenu(menu, location);
        // An empty menu is disposed instead of showing an empty popup.
        if (menu.getItemCount() == 0) {
            menu.dispose();
            return;
        }
        menu.setLocation(event.x, event.y);
        menu.setVisible(true);
    }

    private int visibleRowCount() {
        // Counts only fully visible rows; it is 0 before the canvas has a size.
        return canvas.getClientArea().height / rowHeight;
    }

    private void updateScrollBar() {
        final ScrollBar bar = canvas.getVerticalBar();
        final int visible = Math.max(1, visibleRowCount());
        topIndex = Math.max(0, Math.min(topIndex, rows.size() - visible));
        // The bar maximum is at least 1 so an empty list still gives valid values, e.g. 50 rows
        // and 10 visible give maximum 50, thumb 10 and positions 0 to 40.
        bar.setValues(topIndex, 0, Math.max(rows.size(), 1), Math.min(visible, Math.max(rows.size(), 1)), 1, visible);
    }
}
