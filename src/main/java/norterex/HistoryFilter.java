package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class HistoryFilter {
  public static List filter(List list, GraphCommitOrder c, Grouping version, Set skipSet, @Nullable RowFilter filter) {
    NodeGraph nodeSource = new NodeGraph(skipSet);

    GraphLayouter layouter = new GraphLayouter(nodeSource, version, c, filter);

    RowCollector collector = new RowCollector(nodeSource);

    ArrayList itemList = new ArrayList(list);
    collector.setItems(itemList);

    layouter.layout(collector);

    return new ArrayList(collector.getRows());
  }
}
