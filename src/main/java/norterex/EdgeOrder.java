package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * The order in which the lanes of the commit graph get their columns: by the row they start at,
 * then a commit's first parent before its other parents, then by the row they end at.
 */
final class EdgeOrder implements Comparator<GraphLayer> {
  @NotNull
  private final CommitGraph graph;

  EdgeOrder(@NotNull CommitGraph graph) {
    this.graph = graph;
  }

  @Override
  public int compare(@NotNull GraphLayer a, @NotNull GraphLayer b) {
    int result = Integer.compare(a.getSource().getRowIndex(), b.getSource().getRowIndex());
    if (result == 0) {
      result = Integer.compare(parentIndex(a), parentIndex(b));
    }
    if (result == 0) {
      result = Integer.compare(a.getTarget().getRowIndex(), b.getTarget().getRowIndex());
    }
    return result;
  }

  private int parentIndex(@NotNull GraphLayer lane) {
    final int index = graph.getParents(lane.getSource().getCommit()).indexOf(lane.getTarget().getCommit());
    return index < 0 ? Integer.MAX_VALUE : index;
  }
}
