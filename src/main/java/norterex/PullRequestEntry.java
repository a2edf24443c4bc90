package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An Azure DevOps pull request as seen from one repository: incoming, outgoing or both.
 */
public class PullRequestEntry extends PullRequestSource<RepoId2, AzurePullRequest> {
    private PullRequestEntry(@NotNull RepoId2 repoId, @NotNull PullRequestDirection direction, @NotNull AzurePullRequest pullRequest) {
        super(repoId, direction, pullRequest);
    }

    @NotNull
    public static PullRequestEntry create(@NotNull RepoId2 repoId, @NotNull PullRequestDirection direction, @NotNull AzurePullRequest pullRequest) {
        return new PullRequestEntry(repoId, direction, pullRequest);
    }

    @NotNull
    public RepoId2 getRepoId() {
        return getRepository();
    }
}
