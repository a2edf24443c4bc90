/*
 * Builds immutable linked chains of branch entries and exclusions, each link pointing at its
 * parent; iteration walks from a link toward the root, stopping before EMPTY.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeChain implements Iterable<NodeChain> {
  public static NodeChain EMPTY = new NodeChain(null);
  @Nullable
  final NodeChain parent;

  public NodeChain(@Nullable NodeChain parent) {
    this.parent = parent;
  }

  @NotNull
  @Override
  public Iterator<NodeChain> iterator() {
    return new NodeChainIterator(this);
  }

  public NodeChain withNode(Branch node) {
    return new NodeChainEntry(this, node);
  }

  public NodeChain withExclusion(Branch node) {
    return new NodeChainExclusion(this, node);
  }
}
