package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit that a pull request pointed to at some time; the log marks it as a version of the pull request.
 */
public final class PullRequestVersion implements OverlapProvider {
    @NotNull
    private final PullRequest pullRequest;
    @NotNull
    private final CommitInfo4 commitInfo;

    public PullRequestVersion(@NotNull PullRequest pullRequest, @NotNull CommitInfo4 commitInfo) {
        this.pullRequest = pullRequest;
        this.commitInfo = commitInfo;
    }

    @NotNull
    public PullRequest getPullRequest() {
        return pullRequest;
    }

    @NotNull
    public CommitInfo4 getCommitInfo() {
        return commitInfo;
    }

    @Override
    public EdgeStyle getRevision() {
        return isActive() ? EdgeStyle.ringStyle : EdgeStyle.hollowStyle;
    }

    @Override
    public boolean isActive() {
        return !pullRequest.isClosed();
    }
}
