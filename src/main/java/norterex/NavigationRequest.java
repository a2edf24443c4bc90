/*
 * Immutable carrier of a navigation target for the log: the commit to select, an optional file
 * within it, and the selection mode, all fixed at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks the log to select a commit, and optionally a file of it.
 */
public final class NavigationRequest {
    private final ObjectId commitId;
    /**
     * Null when only the commit is to be selected.
     */
    private final @Nullable FilePath path;
    private final SelectionMode mode;

    public NavigationRequest(@NotNull ObjectId commitId, @Nullable FilePath path, @NotNull SelectionMode mode) {
        this.commitId = commitId;
        this.path = path;
        this.mode = mode;
    }

    @NotNull
    public ObjectId getCommitId() {
        return commitId;
    }

    @Nullable
    public FilePath getPath() {
        return path;
    }

    @NotNull
    public SelectionMode getMode() {
        return mode;
    }
}
