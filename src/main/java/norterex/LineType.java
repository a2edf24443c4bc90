/*
 * Defines the four hunk line kinds as fixed constants compared by identity; isOld and isNew tell
 * which side of the diff a line belongs to.
 */
package norterex;

public final class LineType extends EnumBase {
    public static final LineType EQUAL = new LineType("Equal");
    public static final LineType ADDED = new LineType("Added");
    public static final LineType REMOVED = new LineType("Removed");
    public static final LineType AUXILIARY = new LineType("Auxiliary");

    private LineType(String name) {
        super(name);
    }

    /**
     * AUXILIARY is in neither side, so the hunk length counts never include it.
     */
    public boolean isOld() {
        return this == EQUAL || this == REMOVED;
    }

    public boolean isNew() {
        return this == EQUAL || this == ADDED;
    }
}
