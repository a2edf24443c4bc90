package norterex;

import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the rows of a table draggable.
 */
final class DragSupport {
    private DragSupport() {
    }

    /** @param operations the DND operations the drag allows */
    static void install(@NotNull ParentControl table, int operations, @NotNull DragSourceListener listener) {
        final DragSource source = new DragSource(table.getControl(), operations);
        source.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        source.addDragListener(listener);
    }
}
