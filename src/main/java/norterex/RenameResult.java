package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file renamed between two trees: its old and new path, how similar both are and the kind of change.
 */
public record RenameResult(@NotNull ContextRef oldPath, @NotNull ContextRef newPath, int similarity, @NotNull ChangeType changeType) {
    @NotNull
    public ContextRef getOldPath() {
        return oldPath;
    }

    @NotNull
    public ContextRef getNewPath() {
        return newPath;
    }

    public int getSimilarity() {
        return similarity;
    }

    @NotNull
    public ChangeType getChangeType() {
        return changeType;
    }
}
