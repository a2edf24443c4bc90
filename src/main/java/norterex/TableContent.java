/*
 * Holds the rows, the selection and the display flags of a table, and runs every change listener
 * after each change, so a widget can redraw itself from the getters. The selection is a start
 * index and a count into the current rows. A reveal request stays pending until the widget takes
 * it with takeRevealPending. When loading ends, the model listener is handed the row at the
 * selection start.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rows a table shows, which of them are selected and how the table is shown; its widget follows each change.
 */
public final class TableContent {
    private final List<Runnable> changeListeners = new ArrayList<>();
    private final ProgressListener modelListener = new ProgressListener();
    @NotNull
    private final Predicate<Object> selectable;
    @NotNull
    private List<?> rows = List.of();
    @Nullable
    private BlameViewModel viewModel;
    /**
     * -1 means no selection, and selectionCount is then 0.
     */
    private int selectionStart = -1;
    private int selectionCount;
    private boolean editable = true;
    private boolean linesVisible;
    private boolean visible = true;
    private boolean loading;
    private boolean revealPending;

    TableContent(@NotNull Predicate<Object> selectable) {
        this.selectable = selectable;
    }

    void addChangeListener(@NotNull Runnable listener) {
        changeListeners.add(listener);
    }

    /** Whether the user may change the selection. */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    boolean isEditable() {
        return editable;
    }

    @Nullable
    public ProgressListener getModelListener() {
        return modelListener;
    }

    public void select(@NotNull Object row, boolean reveal) {
        final int index = rows.indexOf(row);
        if (index >= 0 && selectable.test(row)) {
            // Or-ed in so that a reveal asked for earlier and not yet taken is not lost by a later
            // select without reveal.
            revealPending |= reveal;
            selectRange(index, 1);
        }
    }

    void selectRange(int start, int count) {
        selectionStart = start;
        // A negative start always gives count 0, e.g. selectRange(-1, 3) stores -1 and 0.
        selectionCount = start >= 0 ? count : 0;
        fireChanged();
    }

    public void reveal() {
        revealPending = true;
        fireChanged();
    }

    public void clear() {
        rows = List.of();
        selectionStart = -1;
        selectionCount = 0;
        fireChanged();
    }

    public void setRows(@Nullable List rows, @NotNull BlameViewModel viewModel) {
        // The rows are copied, so later changes to the caller's list do not reach the table; null
        // gives no rows, and the selection indices are kept as they are.
        this.rows = rows != null ? List.copyOf(rows) : List.of();
        this.viewModel = viewModel;
        fireChanged();
    }

    public void setLinesVisible(boolean linesVisible) {
        this.linesVisible = linesVisible;
        fireChanged();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        fireChanged();
    }

    /** Once loading has finished, the listeners get the selected row to show it. */
    public void setLoading(boolean loading) {
        this.loading = loading;
        fireChanged();
        // The range check skips a selection that no longer fits, e.g. start 4 after the rows
        // shrank to 3; the change listeners have already been told.
        if (!loading && selectionStart >= 0 && selectionStart < rows.size()) {
            modelListener.fire(rows.get(selectionStart));
        }
    }

    int getRowCount() {
        return rows.size();
    }

    @NotNull
    String getText(int index) {
        final Object row = rows.get(index);
        // Without a view model the row's own string form is shown.
        return viewModel != null ? viewModel.getText(row) : String.valueOf(row);
    }

    int getSelectionStart() {
        return selectionStart;
    }

    int getSelectionCount() {
        return selectionCount;
    }

    boolean isLinesVisible() {
        return linesVisible;
    }

    boolean isVisible() {
        return visible;
    }

    boolean isLoading() {
        return loading;
    }

    /** Whether the selection is to be scrolled into view; asking clears the request. */
    boolean takeRevealPending() {
        // One-shot: the first call after a request returns true, later calls return false until
        // reveal or select asks again.
        final boolean pending = revealPending;
        revealPending = false;
        return pending;
    }

    private void fireChanged() {
        for (Runnable listener : changeListeners) {
            listener.run();
        }
    }
}
