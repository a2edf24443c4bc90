package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status of one file that a status scan reports: its index and working tree states and its Git LFS state.
 */
public final class ChangeEvent {
    @NotNull
    private final FilePath path;
    /**
     * Kept apart from path, which names the index entry; the two need not be equal.
     */
    @NotNull
    private final FilePath name;
    private final boolean visible;
    @NotNull
    private final DuplicateKind duplicate;
    /**
     * Null when the file is not in the index.
     */
    @Nullable
    private final IndexStatus indexStatus;
    @NotNull
    private final WorkingTreeStatus status;
    @NotNull
    private final LfsState lfsState;
    private final long size;
    private final long modified;

    public ChangeEvent(@NotNull FilePath path, @NotNull FilePath name, boolean visible, @NotNull DuplicateKind duplicate,
                       @Nullable IndexStatus indexStatus, @NotNull WorkingTreeStatus status, @NotNull LfsState lfsState, long size,
                       long modified) {
        this.path = path;
        this.name = name;
        this.visible = visible;
        this.duplicate = duplicate;
        this.indexStatus = indexStatus;
        this.status = status;
        this.lfsState = lfsState;
        this.size = size;
        this.modified = modified;
    }

    /** The path of the index entry. */
    @NotNull
    public FilePath getPath() {
        return path;
    }

    /**
     * Returns path, the same as getPath, not name.
     */
    @NotNull
    public FilePath getNode() {
        return path;
    }

    /** The path of the file as it is found in the working tree. */
    @NotNull
    public FilePath getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

    @Nullable
    public IndexStatus getIndexStatus() {
        return indexStatus;
    }

    /** The index state, null for a file that is not in the index. */
    @Nullable
    public Entry getEntry() {
        // The same object as getIndexStatus, typed as Entry.
        return indexStatus;
    }

    /** The working tree status. */
    @NotNull
    public WorkingTreeStatus getStatus() {
        return status;
    }

    /**
     * getRef, getDelta and getKind all return the working tree status, the same as getStatus.
     */
    @NotNull
    public WorkingTreeStatus getRef() {
        return status;
    }

    @NotNull
    public WorkingTreeStatus getDelta() {
        return status;
    }

    @NotNull
    public WorkingTreeStatus getKind() {
        return status;
    }

    @NotNull
    public LfsState getLfsState() {
        return lfsState;
    }

    public long getSize() {
        return size;
    }

    public long getModified() {
        return modified;
    }
}
