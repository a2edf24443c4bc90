/*
 * Walks a chain's parent links upward from the start link.
 */
package norterex;

import java.util.Iterator;

class NodeChainIterator implements Iterator<NodeChain> {
  final NodeChain start;
  private NodeChain current;

  NodeChainIterator(NodeChain start) {
    this.start = start;
    // A dummy link with start as its parent makes the first next return start itself.
    this.current = new NodeChain(start);
  }

  @Override
  public boolean hasNext() {
    // EMPTY is never returned, and iterating from EMPTY yields nothing.
    return current.parent != null && current.parent != NodeChain.EMPTY;
  }

  @Override
  public NodeChain next() {
    return advance();
  }

  public NodeChain advance() {
    NodeChain n = Checks.notNull(current.parent);
    Checks.check(n != NodeChain.EMPTY);
    setCurrent(n);
    return n;
  }

  public void setCurrent(NodeChain current) {
    this.current = current;
  }
}
