/*
 * Orders commits so each child comes before its parents, keeping a count of children not yet
 * placed for each item. Items whose count is zero wait in a priority queue, and the order
 * comparator picks the lowest of them first. Items the filter rejects are still walked so that
 * their parents become ready, but they are not handed to the collector.
 */
package norterex;

import java.util.Map;
import java.util.PriorityQueue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lays out the commits of a graph in rows: each commit above its parents, otherwise in the given order.
 */
public class GraphLayouter {
  private final CommitGraph graph;
  private final GraphCommitOrder order;
  @Nullable
  private final RowFilter filter;

  public GraphLayouter(@NotNull CommitGraph graph, @NotNull Grouping grouping, @NotNull GraphCommitOrder order, @Nullable RowFilter filter) {
    this.graph = graph;
    this.order = order;
    this.filter = filter;
  }

  public void layout(@NotNull RowCollector collector) {
    final Map<Object, Integer> children = collector.countChildren();
    final PriorityQueue<Object> ready = new PriorityQueue<>(order);
    for (Object item : collector.getItems()) {
      if (children.get(item) == 0) {
        ready.add(item);
      }
    }
    while (!ready.isEmpty()) {
      final Object item = ready.poll();
      if (filter == null || filter.accept(item)) {
        collector.add(item);
      }
      for (Object parent : graph.getParents(item)) {
        final Integer count = children.get(parent);
        // Parents without a count are not among the collected items and are skipped.
        if (count != null) {
          children.put(parent, count - 1);
          // The count is read before the decrement, so 1 means this was the last child. For
          // example, a parent with two children becomes ready when the second child is polled.
          if (count == 1) {
            ready.add(parent);
          }
        }
      }
    }
  }
}
