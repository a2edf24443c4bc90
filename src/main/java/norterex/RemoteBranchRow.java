package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row of the pull request tree for a branch pushed to the pull request's repository.
 */
class RemoteBranchRow {
    @NotNull
    private final PullRequestComment link;
    @NotNull
    private final String tip;
    @NotNull
    private final ThreadResolver threadResolver;

    RemoteBranchRow(@NotNull PullRequestComment link, @NotNull String tip, @NotNull ThreadResolver threadResolver) {
        this.link = link;
        this.tip = tip;
        this.threadResolver = threadResolver;
    }

    @NotNull
    public RepoId getRepoId() {
        return link.getRepoId();
    }

    @NotNull
    public PullRequestComment getLink() {
        return link;
    }
}
