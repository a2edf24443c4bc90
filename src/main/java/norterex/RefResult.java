package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of the index: a path at one stage, with its file mode and blob (or commit for a gitlink).
 */
public final class RefResult {
    @NotNull private final String path;
    @NotNull private final RefKind stage;
    private final int mode;
    @NotNull private final ObjectId id;
    private final boolean skipWorktree;

    public RefResult(@NotNull String path, @NotNull RefKind stage, int mode, @NotNull ObjectId id, boolean skipWorktree) {
        this.path = path;
        this.stage = stage;
        this.mode = mode;
        this.id = id;
        this.skipWorktree = skipWorktree;
    }

    @NotNull
    public String getPath() {
        return path;
    }

    @NotNull
    public RefKind getStage() {
        return stage;
    }

    @NotNull
    public ObjectType getMode() {
        return ObjectType.fromMode(mode);
    }

    /** The file mode as the index stores it, e.g. 0160000 for a gitlink. */
    public int getFileMode() {
        return mode;
    }

    @NotNull
    public ObjectId getId() {
        return id;
    }

    @NotNull
    public ObjectId getObjectId() {
        return id;
    }

    public boolean isSkipWorktree() {
        return skipWorktree;
    }
}
