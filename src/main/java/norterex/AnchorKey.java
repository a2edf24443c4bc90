package norterex;

/**
 * An anchor of a change list that a diff view keeps its place at.
 */
public interface AnchorKey {
}
