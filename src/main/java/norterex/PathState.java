package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What a path stands for in a tree or the index: a file, a tree, a submodule; TRACKED and DEFAULT are the states
 * that mean no special kind.
 */
public enum PathState {
    FILE, TREE, SUBMODULE, TRACKED, DEFAULT;

    private static final int TYPE_MASK = 0170000;
    private static final int TYPE_TREE = 0040000;
    private static final int TYPE_GITLINK = 0160000;

    /** The state for a raw Git file mode; null for mode 0, a path that is missing. */
    @Nullable
    public static PathState fromMode(int mode) {
        if (mode == 0) {
            return null;
        }
        return switch (mode & TYPE_MASK) {
            case TYPE_TREE -> TREE;
            case TYPE_GITLINK -> SUBMODULE;
            default -> FILE;
        };
    }

    @Nullable
    public static PathState fromMode(ObjectType type) {
        return fromMode(type.getMode());
    }
}
