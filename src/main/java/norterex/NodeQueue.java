/*
 * FIFO queue of OverlapNodes that, when checked, asserts how nodes enter it. Each node may enter
 * once ever, since members is never cleared. With checkAncestors, all of a node's children must
 * have entered first, and none of its parent targets may still be queued.
 */
package norterex;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class NodeQueue {
  private final String name;
  private final boolean checked;
  private final boolean checkAncestors;
  private final List items = new LinkedList();
  private final Set members = new HashSet();

  public NodeQueue(
      String name, boolean checked, boolean checkAncestors) {
    this.name = name;
    this.checked = checked;
    this.checkAncestors = checkAncestors;
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * Without checking, members stays empty and only items is kept.
   */
  public void add(@NotNull OverlapNode node) {
    if (checked) {
      Assertions.check(!members.contains(node));
      if (checkAncestors) {
        for (OverlapNode child : (List<OverlapNode>) node.children) {
          Assertions.check(members.contains(child));
        }
      }
      members.add(node);
      for (ParentLink link : (List<ParentLink>) node.parentLinks) {
        Assertions.check(!items.contains(link.to));
      }
    }
    items.add(node);
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  public int size() {
    return items.size();
  }

  public OverlapNode peek() {
    return (OverlapNode) items.getFirst();
  }

  public OverlapNode poll() {
    return (OverlapNode) items.removeFirst();
  }
}
