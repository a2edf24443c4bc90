package norterex;

/**
 * How a row of a diff changed between the two sides.
 */
public interface DiffRowKind {
    /**
     * A row reports its kind through these four checks.
     */
    boolean isUnchanged();

    boolean isModified();

    boolean isRemoved();

    boolean isAdded();
}
