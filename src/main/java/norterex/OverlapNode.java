package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit while the topological filter walks the graph from the children to the parents.
 */
final class OverlapNode {
  @NotNull
  final ObjectId id;
  final List parentLinks = new ArrayList();
  final List parentNodes = new ArrayList();
  final List children = new ArrayList();
  Set childLinks = new HashSet();
  final Set waitingLinks = new HashSet();
  /** The parents this node is the successor of that are not yet processed; null once the node is done. */
  @Nullable
  Set pendingChildren = new HashSet();
  /** The child that waits for this node. */
  @Nullable
  OverlapNode successor;
  @Nullable
  MergeLevel mergeLevel;
  @Nullable
  Object commitKey;
  @Nullable
  Object result;
  int order = -1;
  boolean determined;
  boolean matches;
  boolean matched;

  OverlapNode(@NotNull ObjectId id) {
    this.id = id;
  }

  void addParent(@NotNull OverlapNode parent, int parentIndex) {
    parentLinks.add(new ParentLink(this, parent, parentIndex));
    parentNodes.add(parent);
    parent.children.add(this);
    if (parent.successor == null && pendingChildren != null) {
      parent.successor = this;
      pendingChildren.add(parent);
    }
  }

  @Override
  public String toString() {
    return String.valueOf(id);
  }
}
