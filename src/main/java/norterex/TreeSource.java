package norterex;

/**
 * One side of a diff: where its content comes from.
 */
public interface TreeSource {
    /** Whether the file does not exist on this side. */
    boolean isMissing();
}
