/*
 * Scrolls a panel while a drag hovers over it. dragOver acts only when SWT asks for scroll
 * feedback, and at most once per 100 ms. It moves the view by one row when the pointer is within
 * one row height of the top or bottom edge.
 */
package norterex;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEffect;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Scrolls the rows of a panel while items are dragged near its top or bottom edge.
 */
final class GraphDropEffect extends DropTargetEffect {
    private static final long SCROLL_DELAY_MS = 100;

    private final BasePanel panel;
    private long lastScroll;

    GraphDropEffect(@NotNull BasePanel panel) {
        super(panel.getControl());
        this.panel = panel;
    }

    @Override
    public void dragOver(DropTargetEvent event) {
        if ((event.feedback & DND.FEEDBACK_SCROLL) == 0) {
            return;
        }
        final long now = System.currentTimeMillis();
        if (now - lastScroll < SCROLL_DELAY_MS) {
            return;
        }
        final Control control = panel.getControl();
        // The event gives display coordinates; mapping them into the control makes them comparable
        // to row positions and the control's height.
        final Point p = control.getDisplay().map(null, control, event.x, event.y);
        final int height = control.getSize().y;
        final int edge = panel.rowHeight();
        final int row = panel.rowAt(p.y);
        // Over no row, nothing scrolls.
        if (row < 0) {
            return;
        }
        // For example, with 20-pixel rows, y = 5 on row 7 shows row 6. At the first or last row
        // nothing moves, and lastScroll keeps its value.
        if (p.y < edge && row > 0) {
            panel.showRow(row - 1);
            lastScroll = now;
        } else if (p.y > height - edge && row + 1 < panel.getRowCount()) {
            panel.showRow(row + 1);
            lastScroll = now;
        }
    }
}
