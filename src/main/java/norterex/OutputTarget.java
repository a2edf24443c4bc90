package norterex;

/**
 * Where the content of a diff node is written to; the writers of the nodes know the kinds of target.
 */
public interface OutputTarget {
}
