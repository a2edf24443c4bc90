package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Something of the repository that stands for a Git object, e.g. a commit of the log or a ref.
 */
public interface Entity {
    @Nullable
    ObjectId getObjectId();

    /** The commit it stands for; for a commit its own id. */
    @Nullable
    default ObjectId getCommitId() {
        return getObjectId();
    }
}
