/*
 * Holds one stored review comment as an immutable value: who wrote it, where it sits and which
 * record it answers. getKey and getDescription return the record's own id and the record itself.
 * Equality compares every field while the hash uses only some of them, and equal records still
 * hash alike.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A review comment as stored in the repository: who wrote what on which commit, file and line.
 */
public final class ReviewAuthorRecord {
    @NotNull
    private final CommentLocation id;
    /**
     * Optional; equals compares it with Objects.equals, so two null parents match.
     */
    @Nullable
    private final CommentLocation parentId;
    @NotNull
    private final PersonIdent author;
    @Nullable
    private final PersonIdent lastUpdate;
    @NotNull
    private final String text;
    @NotNull
    private final String commit;
    /**
     * Both path and line may be null, and equality treats two nulls as the same value.
     */
    @Nullable
    private final String path;
    @Nullable
    private final Integer line;
    private final boolean resolved;

    public ReviewAuthorRecord(@NotNull CommentLocation id, @Nullable CommentLocation parentId, @NotNull PersonIdent author,
                              @Nullable PersonIdent lastUpdate, @NotNull String text, @NotNull String commit,
                              @Nullable String path, @Nullable Integer line, boolean resolved) {
        this.id = id;
        this.parentId = parentId;
        this.author = author;
        this.lastUpdate = lastUpdate;
        this.text = text;
        this.commit = commit;
        this.path = path;
        this.line = line;
        this.resolved = resolved;
    }

    @NotNull
    public CommentLocation getId() {
        return id;
    }

    /** The key by which replies refer to this record. */
    @NotNull
    public CommentLocation getKey() {
        // Returns the same object as getId.
        return id;
    }

    @Nullable
    public CommentLocation getParentId() {
        return parentId;
    }

    @NotNull
    public PersonIdent getAuthor() {
        return author;
    }

    @Nullable
    public PersonIdent getLastUpdate() {
        return lastUpdate;
    }

    @NotNull
    public String getText() {
        return text;
    }

    /** The hash of the commit the comment was made on. */
    @NotNull
    public String getCommit() {
        return commit;
    }

    @Nullable
    public String getPath() {
        return path;
    }

    @Nullable
    public Integer getLine() {
        return line;
    }

    public boolean isResolved() {
        return resolved;
    }

    /** The text a pull request was opened with is the text of its first record. */
    @NotNull
    public ReviewAuthorRecord getDescription() {
        // Returns this very record, so describing a record yields the record itself.
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof pattern rejects null and other types. Nullable fields are compared with
        // Objects.equals and the others with equals.
        return o instanceof ReviewAuthorRecord other && id.equals(other.id) && Objects.equals(parentId, other.parentId)
                && author.equals(other.author) && Objects.equals(lastUpdate, other.lastUpdate) && text.equals(other.text)
                && commit.equals(other.commit) && Objects.equals(path, other.path) && Objects.equals(line, other.line)
                && resolved == other.resolved;
    }

    @Override
    public int hashCode() {
        // parentId, author and lastUpdate are left out. Equal records agree on every field that is
        // used, so the equals and hashCode contract holds, and records that differ only in the
        // omitted fields share a hash.
        return Objects.hash(id, text, commit, path, line, resolved);
    }
}
