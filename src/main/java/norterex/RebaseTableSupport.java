/*
 * Acts as both drag source and drop target of a table of rebase rows, so the user can reorder
 * them. dragStart remembers the selected items, dragOver allows a move only while such a drag is
 * in progress, drop moves them within the rows list and hands the new order to the table, and
 * dragFinished forgets them. The transfer data is only the count of dragged rows; the rows
 * themselves stay in the dragged field.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the user drag the selected rows of the interactive rebase to another place of the same list.
 */
final class RebaseTableSupport extends DropTargetAdapter implements DragSourceListener {
    @NotNull
    private final ParentControl table;
    @NotNull
    private final List rows;
    @NotNull
    private final Shell shell;
    @Nullable
    private List dragged;

    RebaseTableSupport(@NotNull ParentControl table, @NotNull List rows, @NotNull Shell shell) {
        this.table = table;
        this.rows = rows;
        this.shell = shell;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        final List selected = table.getSelectedItems();
        // An empty selection cancels the drag and leaves dragged null, so a drop does nothing.
        event.doit = !selected.isEmpty();
        dragged = event.doit ? selected : null;
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        // Three dragged rows give the string "3".
        event.data = String.valueOf(dragged != null ? dragged.size() : 0);
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
        dragged = null;
    }

    @Override
    public void dragOver(DropTargetEvent event) {
        // A move is offered only while a drag started by dragStart is pending; otherwise
        // DROP_NONE.
        event.detail = dragged != null ? DND.DROP_MOVE : DND.DROP_NONE;
        event.feedback = DND.FEEDBACK_INSERT_BEFORE | DND.FEEDBACK_SCROLL;
    }

    @Override
    public void drop(DropTargetEvent event) {
        if (dragged == null) {
            event.detail = DND.DROP_NONE;
            return;
        }
        // the rows go before the row they are dropped on, or to the end below the last row
        final Object target = event.item instanceof TableItem item ? item.getData() : null;
        final List moved = new ArrayList(dragged);
        // Dropping onto one of the dragged rows leaves the order unchanged.
        if (target != null && moved.contains(target)) {
            return;
        }
        rows.removeAll(moved);
        // The index is taken after the removal, so it is the target's new position: for rows A B C
        // D, dragging B onto D leaves A C D, index 2, giving A C B D.
        final int index = target != null ? rows.indexOf(target) : rows.size();
        rows.addAll(index, moved);
        table.setItems(rows, moved);
        shell.setFocus();
    }
}
