package norterex;

/**
 * The direction in which a move action goes through the changed files.
 */
public enum PathAction {
	PREVIOUS, NEXT
}
