package norterex;

/**
 * A link of a node chain that names the branch to leave out, e.g. the target branch of a pull request.
 */
public class NodeChainExclusion extends NodeChain {
  public final Branch node;

  NodeChainExclusion(NodeChain parent, Branch node) {
    super(parent);
    this.node = node;
  }
}
