package norterex;

/**
 * The stage of an index entry: 0 for a merged file, 1 to 3 for the sides of a conflict.
 */
public enum RefKind {
    NORMAL(0), BASE(1), OURS(2), THEIRS(3);

    /** The stage of the entry of a file without conflict. */
    public static final RefKind LOCAL = NORMAL;

    private final int stage;

    RefKind(int stage) {
        this.stage = stage;
    }

    public int getStage() {
        return stage;
    }
}
