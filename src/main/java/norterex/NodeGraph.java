package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class NodeGraph implements CommitGraph {
  private final Set limitedNodes;

  public NodeGraph(@NotNull Set skipSet) {
    this.limitedNodes = new HashSet(skipSet);
  }

  @NotNull
  public RowState stateOf(GraphNode2 item) {
    CommitRefRow ref = item.getRefRow();
    return ref;
  }

  public List childrenOf(GraphNode2 item) {
    List parents = item.getParents();
    if (limitedNodes.contains(item) && parents.size() >= 2)
      return parents.subList(0, 1);

    return parents;
  }

  public Long timeOf(GraphNode2 item) {
    return item.getTime();
  }

  @Override
  public Long getTime(Object obj) {
    return this.timeOf((GraphNode2) obj);
  }

  @Override
  public List getChildren(Object obj) {
    return this.childrenOf((GraphNode2) obj);
  }

  @Override
  @NotNull
  public RowState getState(Object obj) {
    return this.stateOf((GraphNode2) obj);
  }
}
