/*
 * Gives every GraphLayer edge of a list of rows a column number, row by row in list order, so
 * columns chosen for earlier rows are set when later rows read them. Within a row, edges are
 * visited in EdgeOrder. An edge from a commit to its first parent continues the column of an edge
 * ending at that commit when one exists, and other new edges take the lowest free column.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColumnAssigner {
  private final CommitGraph graph;
  private final Comparator order;

  public ColumnAssigner(CommitGraph graph) {
    this.graph = graph;
    this.order = new EdgeOrder(graph);
  }

  public void assignColumns(List rows) {
    for (Iterator it = rows.iterator(); it.hasNext();) {
      GraphItem r=(GraphItem)it.next();
      for (GraphLayer m:(Iterable<GraphLayer>) r.getRow().getEdges())
        m.columnSlot().set(null);
    }
    for (Iterator it = rows.iterator(); it.hasNext();) {
      GraphItem r = (GraphItem)it.next();
      assignColumn(r.getRow());
    }
  }

  private void assignColumn(@NotNull LaneNode subject) {
    List<GraphLayer> remaining = new ArrayList();
    // Edges with a previous edge and a locked slot, and edges whose row span covers this row
    // (firstRow 3, lastRow null, row 5), already have columns and are only checked.
    for (GraphLayer m : (List<GraphLayer>) sortByOrder(subject.getEdges())) {
      if ((m.getPrevious() != null) && (m.columnSlot().isLocked())) {

        Assertions.check(m.columnSlot().get() != null);
        continue;
      }

      Integer table = m.getFirstRow();
      Integer timestamp = m.getLastRow();
      if ((table != null) && (table <= subject.getRowIndex()) && ((timestamp == null) || (timestamp >= subject.getRowIndex()))) Assertions.check(m.columnSlot().get() != null);
      else {
        remaining.add(m);
      }
    }

    // Edges ending at this row are not reserved, so their column can pass on to the first-parent
    // edge.
    Set used = new HashSet();
    for (GraphLayer m : remaining) {
      LaneNode toMet = m.getTarget();
      if (toMet == subject) continue;
      Integer col = m.columnSlot().get();
      if (col != null) {
        used.add(col);
      }
    }

    // Only edges starting at this row get columns here; any other remaining edge must already have
    // one.
    for (GraphLayer m : remaining) {
      LaneNode from;
      if ((from = m.getSource()) != subject) {

        Assertions.notNull(m.columnSlot().get());
        continue;
      }

      if (sharesLane(from, m.getTarget())) {
        Integer col = findParentColumn(from, remaining);
        if (col == null) {
          col = Integer.valueOf(nextFreeColumn(used));
        }
        m.columnSlot().set(col);
        used.add(col);
      } else {
        m.columnSlot().set(Integer.valueOf(nextFreeColumn(used)));
      }
    }

    for (GraphLayer m : remaining)
      Assertions.notNull(m.columnSlot().get());
  }

  /**
   * Returns the lowest non-negative int missing from occupied and marks it taken: with {0, 2} it
   * returns 1 and the set becomes {0, 1, 2}.
   */
  private int nextFreeColumn(Set<Integer> occupied) {
    for (int i = 0; i < 2147483647; i++) {
      if (!occupied.contains(i)) {
        occupied.add(i);
        return i;
      }

    }

    throw new GitRuntimeException();
  }

  /**
   * Takes the first edge in EdgeOrder that has a column and ends at commit and returns its column,
   * or null when none qualify.
   */
  @Nullable
  private Integer findParentColumn(@NotNull LaneNode commit, @NotNull List<GraphLayer> lanes) {
    Set candidates = new HashSet();
    for (GraphLayer lane : lanes) {
      if ((lane.columnSlot().get() != null) && (lane.getTarget() == commit)) {
        candidates.add(lane);
      }
    }
    if (candidates.isEmpty()) {
      return null;
    }
    return ((GraphLayer) sortByOrder(candidates).getFirst()).columnSlot().get();
  }

  /**
   * True only when to's commit is the same object as the first parent of from's commit; a commit
   * with no parents gives false.
   */
  private boolean sharesLane(@NotNull LaneNode from, @NotNull LaneNode to) {
    List history = this.graph.getParents(from.getCommit());
    if (history.isEmpty()) {
      return false;
    }

    return to.getCommit() == history.getFirst();
  }

  private List sortByOrder(Set set) {
    return Lists.sortedBy(set, this.order);
  }
}
