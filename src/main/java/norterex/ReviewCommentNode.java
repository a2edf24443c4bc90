package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A review comment on a line of a file, as shown below that line; replies hang below their parent.
 */
public class ReviewCommentNode implements ReviewEntryRef {
    @NotNull
    private final CommentData commentData;
    private final boolean createdByMe;
    private final boolean matchingAuthor;
    private final boolean local;
    @Nullable
    private ReviewCommentNode parent;

    public ReviewCommentNode(@NotNull CommentData commentData, @NotNull List mentionedNames, boolean createdByMe,
                             boolean matchingAuthor, boolean local, @NotNull ReviewCommentContext context) {
        this.commentData = commentData;
        this.createdByMe = createdByMe;
        this.matchingAuthor = matchingAuthor;
        this.local = local;
    }

    @NotNull
    public CommentData getCommentData() {
        return commentData;
    }

    @NotNull
    public String getText() {
        return commentData.getText();
    }

    @NotNull
    public ObjectId getCommitId() {
        return commentData.getAnchor().getCommitId();
    }

    @Nullable
    public FilePath getFilePath() {
        return commentData.getFilePath();
    }

    /** Whether the current user wrote the comment, so may edit and delete it. */
    public boolean isOwn() {
        return createdByMe;
    }

    public boolean isCreatedByMe() {
        return createdByMe;
    }

    /** Whether the comment mentions the current user. */
    public boolean isMatchingAuthor() {
        return matchingAuthor;
    }

    /** Whether the comment was written in this repository, i.e. by its user. */
    public boolean isLocal() {
        return local;
    }

    public boolean isResolved() {
        return commentData.isResolved();
    }

    @Nullable
    public ReviewCommentNode getParent() {
        return parent;
    }

    public void setParent(@Nullable ReviewCommentNode parent) {
        this.parent = parent;
    }
}
