/*
 * A chain link carrying one branch on top of its parent chain.
 */
package norterex;

public class NodeChainEntry extends NodeChain {
  public final Branch node;

  NodeChainEntry(NodeChain parent, Branch node) {
    super(parent);
    this.node = node;
  }

}
