package norterex;

/**
 * The drawn row a commit of the graph has; a commit graph maps its commits to it.
 */
public interface RowState {
}
