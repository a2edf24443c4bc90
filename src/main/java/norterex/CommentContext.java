package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The commit and file a line comment is made on.
 */
public final class CommentContext {
    @NotNull
    private final ObjectId commitId;
    @NotNull
    private final FilePath file;

    public CommentContext(@NotNull ObjectId commitId, @NotNull FilePath file) {
        this.commitId = commitId;
        this.file = file;
    }

    @NotNull
    public ObjectId getCommitId() {
        return commitId;
    }

    @NotNull
    public FilePath getFile() {
        return file;
    }
}
