/*
 * Wraps a review author record together with the commit id and file path derived from it.
 * fromRecord is the only way to create one. It parses the record's commit string with the given
 * ObjectIdFactory and yields null when that fails. Most getters pass straight through to the
 * record; only the anchor and the file path come from the derived values.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A review comment read from its record, with the commit and file it refers to resolved.
 */
public final class CommentData {
    @NotNull
    private final ReviewAuthorRecord record;
    @NotNull
    private final ObjectId commitId;
    @Nullable
    private final FilePath filePath;

    private CommentData(@NotNull ReviewAuthorRecord record, @NotNull ObjectId commitId, @Nullable FilePath filePath) {
        this.record = record;
        this.commitId = commitId;
        this.filePath = filePath;
    }

    /** The comment of the record, or {@code null} when its commit is not a valid id. */
    @Nullable
    public static CommentData fromRecord(@NotNull ReviewAuthorRecord record, @NotNull ObjectIdFactory mode) {
        // An unparsable commit string makes the result null instead of throwing, so callers must
        // skip such records.
        final ObjectId commitId = mode.fromStringOrNull(record.getCommit());
        if (commitId == null) {
            return null;
        }
        final String path = record.getPath();
        // A record without a path yields a comment with no file path.
        return new CommentData(record, commitId, path != null ? ContextRef.of(path) : null);
    }

    @NotNull
    public ReviewAuthorRecord getRecord() {
        return record;
    }

    @NotNull
    public CommentLocation getId() {
        return record.getId();
    }

    @Nullable
    public CommentLocation getParentId() {
        return record.getParentId();
    }

    @NotNull
    public String getText() {
        return record.getText();
    }

    @NotNull
    public PersonIdent getCreator() {
        return record.getAuthor();
    }

    @Nullable
    public PersonIdent getLastUpdate() {
        return record.getLastUpdate();
    }

    @NotNull
    public ReviewTargetId getAnchor() {
        // Each call creates a new ReviewTargetId lambda that returns the parsed commit id.
        return () -> commitId;
    }

    @Nullable
    public FilePath getFilePath() {
        return filePath;
    }

    @Nullable
    public Integer getLine() {
        return record.getLine();
    }

    public boolean isResolved() {
        return record.isResolved();
    }
}
