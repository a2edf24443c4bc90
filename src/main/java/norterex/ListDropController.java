package norterex;

import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ListDropController {
  private final GraphPanel graph;
  private final ListDropSink dropSink;

  /* state during dragging */
  private int dropIndex;
  private DropPosition dropPosition;

  public static void install(@NotNull GraphPanel graph, @NotNull ListDropSink dropSink) {
    new ListDropController(graph, dropSink);
  }

  private ListDropController(@NotNull GraphPanel graph, @NotNull ListDropSink dropSink) {
    this.graph = graph;
    this.dropSink = dropSink;
    DropTarget dropTarget = new DropTarget(graph.getControl(), DND.DROP_MOVE);
    dropTarget.setDropTargetEffect(new GraphDropEffect(graph));
    dropTarget.setTransfer(new Transfer[]{ ItemTransfer.getInstance() });
    dropTarget.addDropListener(new ListDropListener(this, graph));
  }

  /*_____ drop________________________________________________________*/

  final void handleDragOver(DropTargetEvent event) {
    Object obj = DragSession.getPayload();
    if (!(obj instanceof List<?>))
      return;
    @SuppressWarnings("unchecked") List<Object> items = (List<Object>) obj;

    Point p = toControlPoint(event);
    int insertFlags = updateDropTarget(items, p);
    if (insertFlags != 0) {
      event.feedback |= insertFlags;
      event.detail = DND.DROP_MOVE;
    }
    else {
      event.detail = DND.DROP_NONE;
    }

    boolean stateChanged = dropIndex >= 0
           ? graph.setDropTarget(dropIndex, dropPosition)
           : graph.clearDropTarget();
    if (stateChanged)
      graph.redraw();
  }

  final void handleDrop(DropTargetEvent event) {
    Object obj = DragSession.getPayload();
    if (!(obj instanceof List<?>)) {
      event.detail = DND.DROP_NONE;
      return;
    }
    @SuppressWarnings("unchecked") List<Object> items = (List<Object>) obj;

    Point p = toControlPoint(event);
    if (dropIndex >= 0) {
      if (dropPosition == DropPosition.before) {
        if (dropIndex > graph.getRowCount())
          return;  // cannot do anything meaningful
        dropSink.insertAt(items, dropIndex);
      }
      else {
        if (dropIndex >= graph.getRowCount())
          return;  // cannot do anything meaningful
        dropSink.insertNear(items, dropIndex, p.x);
      }
    }
    graph.getControl().setFocus();
  }

  private Point toControlPoint(DropTargetEvent event) {
    Control control = graph.getControl();
    return control.getDisplay().map(null, control, event.x, event.y);
  }

  /**
   * Tells which drop index and position to use for inserting dragged items.
   * Returns the DND feedback flags for the computed target.
   */
  private int updateDropTarget(@NotNull List<Object> items, @NotNull Point p) {
    int nearIndex = graph.rowAt(p.y);
    if (nearIndex >= 0 && !dropSink.canInsertNear(items, nearIndex, p.x))
      nearIndex = -1;  // cannot insert near point

    // index of item before (!) which items can be inserted
    int insertIndex = findInsertIndex(p, graph);
    dropIndex = insertIndex >= 0 ? insertIndex : -1 - insertIndex;
    Assertions.check(dropIndex >= 0);  // even when canInsertAt returns false

    dropPosition = null;

    if (dropSink.canInsertAt(items, dropIndex)) {
      if (nearIndex >= 0) {
        // is near point?
        int top = graph.rowTop(nearIndex);
        int h = graph.rowHeight();
        int frameH = h / 4;
        if (Numbers.isBetween((long) (top + frameH), (long) p.y, (long) ((top + h) - frameH))) {
          // drop onto the item itself
          dropIndex = nearIndex;
          dropPosition = DropPosition.at;
          return DND.FEEDBACK_SELECT;
        }
      }
      dropPosition = insertIndex >= 0 ? DropPosition.before : DropPosition.after;
      return dropPosition == DropPosition.before ? DND.FEEDBACK_INSERT_BEFORE : DND.FEEDBACK_INSERT_AFTER;
    }
    else {
      dropIndex = nearIndex;
      if (nearIndex >= 0) {
        dropPosition = DropPosition.at;
        return DND.FEEDBACK_SELECT;
      }
      return DND.FEEDBACK_NONE;
    }
  }

  private static int findInsertIndex(Point pos, GraphPanel graph) {
    // find index of row before which items should be inserted
    int rowIndex = graph.rowAt(pos.y);
    if (rowIndex >= 0) {
      int top = graph.rowTop(rowIndex);
      int h = graph.rowHeight();
      // if in lower half, insert behind row, not in front of row
      return pos.y > top + h / 2 ? rowIndex + 1 : rowIndex;
    }

    // not over a row: insert at start or after the last row
    int nrRows = graph.getRowCount();
    if (nrRows == 0) {
      return 0;
    }
    else {
      int lastRow = nrRows - 1;
      if (pos.y < graph.rowTop(nrRows - 1) + graph.rowHeight()) {
        return 0;
      }
      else {
        return -1 - lastRow;
      }
    }
  }
}
