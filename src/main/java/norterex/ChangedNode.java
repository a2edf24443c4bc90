package norterex;

/**
 * The node of a changed repository, with the state of its model, index and working tree.
 */
public interface ChangedNode extends NodeStateSource {
}
