/*
 * Makes a table's control a drop target for text transfers that accepts only move operations and
 * passes drop events to the given listener.
 */
package norterex;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.jetbrains.annotations.NotNull;

/**
 * Lets rows be dropped onto a table.
 */
final class DropSupport {
    private DropSupport() {
    }

    static void install(@NotNull ParentControl table, @NotNull DropTargetListener listener) {
        // DROP_MOVE allows only moves, so copy or link drops are not offered.
        final DropTarget target = new DropTarget(table.getControl(), DND.DROP_MOVE);
        target.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        target.addDropListener(listener);
    }
}
