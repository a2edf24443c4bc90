package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment on a line of the changes of a GitHub pull request, as read by the GraphQL API.
 */
public class ReviewCommentData implements LineComment {
    @NotNull
    private final RepoSettings repository;
    @NotNull
    private final String id;
    private final long databaseId;
    @NotNull
    private final ObjectId commitId;
    @NotNull
    private final Date date;
    @NotNull
    private final AuthorIdentity author;
    @NotNull
    private final CodeLocation location;
    @NotNull
    private final String text;
    @Nullable
    private final String pendingReviewId;
    @NotNull
    private final PullRequest2 pullRequest;

    public ReviewCommentData(@NotNull RepoSettings repository, @NotNull String id, long databaseId, @NotNull ObjectId commitId,
                             @NotNull Date date, @NotNull AuthorIdentity author, @NotNull CodeLocation location,
                             @NotNull String text, @Nullable String pendingReviewId, @NotNull PullRequest2 pullRequest) {
        this.repository = repository;
        this.id = id;
        this.databaseId = databaseId;
        this.commitId = commitId;
        this.date = date;
        this.author = author;
        this.location = location;
        this.text = text;
        this.pendingReviewId = pendingReviewId;
        this.pullRequest = pullRequest;
    }

    @NotNull
    @Override
    public String getId() {
        return id;
    }

    @NotNull
    @Override
    public PullRequest2 getPullRequest() {
        return pullRequest;
    }

    @NotNull
    @Override
    public ObjectId getCommitId() {
        return commitId;
    }

    @Override
    public long getTimestamp() {
        return date.getTime();
    }

    @NotNull
    @Override
    public Object getKey() {
        return repository + "#" + databaseId;
    }

    @NotNull
    public AuthorIdentity getAuthor() {
        return author;
    }

    /** The file and line the comment is on. */
    @NotNull
    public CodeLocation getLocation() {
        return location;
    }

    @NotNull
    @Override
    public String getText() {
        return text;
    }

    @Nullable
    @Override
    public String getPendingReviewId() {
        return pendingReviewId;
    }
}
