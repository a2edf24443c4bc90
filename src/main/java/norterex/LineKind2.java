package norterex;

/**
 * How a row of a diff changed between the two sides.
 */
public interface LineKind2 {
    boolean isUnchanged();

    boolean isModified();

    boolean isRemoved();

    boolean isAdded();
}
