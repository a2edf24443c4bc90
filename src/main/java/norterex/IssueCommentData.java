/*
 * Holds one immutable pull-request conversation comment and exposes it through ThreadComment: the
 * id and key identify it, the commit and timestamp place it, and the author and text give its
 * content.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A comment on the conversation of a GitHub pull request, as read by the GraphQL API.
 */
public class IssueCommentData implements ThreadComment {
    @NotNull
    private final RepoSettings repository;
    @NotNull
    private final String id;
    /**
     * Numeric id used only by getKey, apart from the string id that getId returns.
     */
    private final long databaseId;
    @NotNull
    private final ObjectId commitId;
    @NotNull
    private final Date date;
    @NotNull
    private final AuthorIdentity author;
    @NotNull
    private final String text;
    @NotNull
    private final GitHubPullRequest pullRequest;

    public IssueCommentData(@NotNull RepoSettings repository, @NotNull String id, long databaseId, @NotNull ObjectId commitId,
                            @NotNull Date date, @NotNull AuthorIdentity author, @NotNull String text,
                            @NotNull GitHubPullRequest pullRequest) {
        this.repository = repository;
        this.id = id;
        this.databaseId = databaseId;
        this.commitId = commitId;
        this.date = date;
        this.author = author;
        this.text = text;
        this.pullRequest = pullRequest;
    }

    @NotNull
    @Override
    public String getId() {
        return id;
    }

    @NotNull
    @Override
    public GitHubPullRequest getPullRequest() {
        return pullRequest;
    }

    @NotNull
    @Override
    public ObjectId getCommitId() {
        return commitId;
    }

    @Override
    public long getTimestamp() {
        // Milliseconds since the epoch, as Date.getTime gives them.
        return date.getTime();
    }

    @NotNull
    @Override
    public String getKey() {
        // Joins the repository's string form and the numeric id with '#', so comments with equal
        // numbers in different repositories get different keys.
        return repository + "#" + databaseId;
    }

    @NotNull
    public AuthorIdentity getAuthor() {
        return author;
    }

    @NotNull
    public String getText() {
        return text;
    }
}
