package norterex;

import java.util.Date;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitbucketPullRequest extends RefreshAnchor {

    private final PullRequestId commitId;
    private final TargetRef  author;
    private final SourceRef committer;
    private final Date     date;
    private final AuthorIdentity changes;
    private final String   message;
    private final String   tag;

    public BitbucketPullRequest(final PullRequestId commitId, @NotNull final TargetRef author,
                       @NotNull final SourceRef committer,
                       @NotNull final Date date,
                       @NotNull final AuthorIdentity changes,
                       @NotNull final String message, @Nullable final String tag,
                       @Nullable final String path) {
        super(path);
        this.commitId=commitId;
        this.author=author;
        this.committer=committer;
        this.date=date;
        this.changes=changes;
        this.message=message;
        this.tag=tag;
    }

    @Override
    @NotNull
    public TargetRef getRef() {
        return author;
    }

    @Override
    @NotNull
    public PullRequestId getCommitInfo() {
        return commitId;
    }

    @Override
    @NotNull
    public SourceRef getRepositoryInfo() {
        return committer;
    }

    @Override
    @NotNull
    public AuthorIdentity getTag() {
        return changes;
    }

    @Override
    @NotNull
    public String getName() {
        return message;
    }

    @Override
    @NotNull
    public Date getDate() {
        return date;
    }

    @Override
    @Nullable
    public String getDescription() {
        return tag;
    }

    @Override
    protected int getFlags() {
        return 0;
    }

    public long getId() {
        return getNumber();
    }

    @Override
    protected boolean sameAs(final RefreshAnchor other) {
        return true;
    }

    @Override
    @NotNull
    public Set getAliases() {
        return Set.of();
    }

    @Override
    @NotNull
    public Set getLabels() {
        return Set.of();
    }
}
