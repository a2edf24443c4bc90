package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a file was renamed or copied: from which path and blob, and how similar the contents are (0 to 100).
 */
public final class RenameInfo implements RenameSpec {
    private final int similarity;
    @NotNull private final ChangeType changeType;
    @Nullable private final ContextRef oldPath;
    @Nullable private final ObjectId sourceId;

    public RenameInfo(int similarity, @NotNull ChangeType changeType) {
        this(similarity, changeType, null, null);
    }

    /**
     * @param changeType {@link ChangeType#COPY} for a copy, else the kind of rename
     */
    public RenameInfo(int similarity, @NotNull ChangeType changeType, @Nullable ContextRef oldPath, @Nullable ObjectId sourceId) {
        this.similarity = similarity;
        this.changeType = changeType;
        this.oldPath = oldPath;
        this.sourceId = sourceId;
    }

    public int getSimilarity() {
        return similarity;
    }

    @NotNull
    public ChangeType getChangeType() {
        return changeType;
    }

    public boolean hasOldPath() {
        return oldPath != null;
    }

    @Nullable
    public FilePath getOldPath() {
        return oldPath == null || oldPath instanceof FilePath ? (FilePath) oldPath : ContextRef.of(oldPath.getPath());
    }

    @Nullable
    public ObjectId getSourceId() {
        return sourceId;
    }

    public boolean isCopy() {
        return changeType == ChangeType.COPY;
    }

    /** Whether the contents did not change, only the path. */
    public boolean isExact() {
        return changeType == ChangeType.RENAMED_EXACT;
    }

    @Override
    public String toString() {
        return changeType + " " + similarity + "%" + (oldPath != null ? " from " + oldPath : "");
    }
}
