package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment on a line of the changes of a GitHub pull request, as read by the GraphQL API.
 */
public class ReviewCommentData extends IssueCommentData implements LineComment {
    @NotNull
    private final CodeLocation location;
    /**
     * This may be null.
     */
    @Nullable
    private final String pendingReviewId;

    /**
     * The issue comment fields go to the superclass; only the location and the pending review id
     * are kept here.
     */
    public ReviewCommentData(@NotNull RepoSettings repository, @NotNull String id, long databaseId, @NotNull ObjectId commitId,
                             @NotNull Date date, @NotNull AuthorIdentity author, @NotNull CodeLocation location,
                             @NotNull String text, @Nullable String pendingReviewId, @NotNull GitHubPullRequest pullRequest) {
        super(repository, id, databaseId, commitId, date, author, text, pullRequest);
        this.location = location;
        this.pendingReviewId = pendingReviewId;
    }

    /** The file and line the comment is on. */
    @NotNull
    public CodeLocation getLocation() {
        return location;
    }

    @Nullable
    @Override
    public String getPendingReviewId() {
        return pendingReviewId;
    }
}
