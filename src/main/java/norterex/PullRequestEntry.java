package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An Azure DevOps pull request as seen from one repository: incoming, outgoing or both.
 */
public final class PullRequestEntry {
    @NotNull
    private final RepoId2 repoId;
    @NotNull
    private final PullRequestDirection direction;
    @NotNull
    private final CommitEntry2 pullRequest;

    private PullRequestEntry(@NotNull RepoId2 repoId, @NotNull PullRequestDirection direction, @NotNull CommitEntry2 pullRequest) {
        this.repoId = repoId;
        this.direction = direction;
        this.pullRequest = pullRequest;
    }

    @NotNull
    public static PullRequestEntry create(@NotNull RepoId2 repoId, @NotNull PullRequestDirection direction, @NotNull CommitEntry2 pullRequest) {
        return new PullRequestEntry(repoId, direction, pullRequest);
    }

    @NotNull
    public RepoId2 getRepoId() {
        return repoId;
    }

    @NotNull
    public PullRequestDirection getDirection() {
        return direction;
    }

    @NotNull
    public CommitEntry2 getPullRequest() {
        return pullRequest;
    }
}
