/*
 * Graph listener that hands intermediate graphs, paired with the ref rules, to a consumer while
 * rows are being built.
 */
package norterex;

import java.util.function.Consumer;

class ThrottledGraphListener implements GraphListener {
  final GraphSink sink;
  final Consumer consumer;
  final RefRules builder;
  private long lastUpdate;
  private int lastRow;

  ThrottledGraphListener(GraphSink sink, Consumer consumer, RefRules builder) {
    this.sink = sink;
    this.consumer = consumer;
    this.builder = builder;
    // Starting from now delays the first publish by 300 ms; -1 lets any first row through.
    this.lastUpdate = System.currentTimeMillis();
    this.lastRow = -1;
  }

  // Publishes an intermediate graph at most every 300 ms and only when the row changed.
  @Override
  public boolean onRow(int row, CacheWalker walker, CommitGraphEngine gb) throws GitException {
    long now = System.currentTimeMillis();
    // A null sink turns publishing off. Example: last publish at 1000, now 1301, row 5 after row 4
    // publishes.
    if (sink != null && this.lastUpdate < now - 300L && row != this.lastRow) {
      OverlapInput graph = gb.createGraph();
      this.consumer.accept(new RefWithRules(graph, this.builder));
      this.lastUpdate = now;
      this.lastRow = row;
    }

    return false;
  }
}
