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
  public RowState stateOf(AbstractLinkedCommit item) {
    CommitRefRow ref = item.getRefRow();
    return ref;
  }

  public List childrenOf(AbstractLinkedCommit item) {
    List parents = item.getParents();
    if (limitedNodes.contains(item) && parents.size() >= 2)
      return parents.subList(0, 1);

    return parents;
  }

  public Long timeOf(AbstractLinkedCommit item) {
    return item.getTime();
  }

  @Override
  public Long getTime(Object obj) {
    return this.timeOf((AbstractLinkedCommit) obj);
  }

  @Override
  public List getChildren(Object obj) {
    return this.childrenOf((AbstractLinkedCommit) obj);
  }

  @Override
  @NotNull
  public RowState getState(Object obj) {
    return this.stateOf((AbstractLinkedCommit) obj);
  }
}
