package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the rows of a graph from its commits in the order they are laid out.
 */
public class RowCollector {
  private final CommitGraph graph;
  private List items = new ArrayList();
  private final List rows = new ArrayList();

  public RowCollector(@NotNull CommitGraph graph) {
    this.graph = graph;
  }

  public void setItems(@NotNull List items) {
    this.items = items;
  }

  @NotNull
  public List getItems() {
    return items;
  }

  /** For each commit, how many of the commits have it as parent. */
  @NotNull
  public Map<Object, Integer> countChildren() {
    final Map<Object, Integer> counts = new HashMap<>();
    for (Object item : items) {
      counts.putIfAbsent(item, 0);
    }
    for (Object item : items) {
      for (Object parent : graph.getParents(item)) {
        counts.computeIfPresent(parent, (key, count) -> count + 1);
      }
    }
    return counts;
  }

  public void add(@NotNull Object row) {
    rows.add(row);
  }

  @NotNull
  public List getRows() {
    return rows;
  }
}
