package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An Azure DevOps pull request as seen from one repository: incoming, outgoing or both.
 */
public class PullRequestEntry extends PullRequestSource<AzureRepoId, AzurePullRequest> {
    private PullRequestEntry(@NotNull AzureRepoId repoId, @NotNull PullRequestDirection direction, @NotNull AzurePullRequest pullRequest) {
        super(repoId, direction, pullRequest);
    }

    /**
     * This is the only way to build an entry, since the constructor is private.
     */
    @NotNull
    public static PullRequestEntry create(@NotNull AzureRepoId repoId, @NotNull PullRequestDirection direction, @NotNull AzurePullRequest pullRequest) {
        return new PullRequestEntry(repoId, direction, pullRequest);
    }

    @NotNull
    public AzureRepoId getRepoId() {
        // The repository the entry is seen from, as given to create.
        return getRepository();
    }
}
