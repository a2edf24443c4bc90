package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row of the pull request tree for a pull request of a hosting provider.
 */
class PullRequestRow {
    @NotNull
    private final PullRequestEntry entry;
    @NotNull
    private final ThreadResolver threadResolver;

    PullRequestRow(@NotNull PullRequestEntry entry, @NotNull ThreadResolver threadResolver) {
        this.entry = entry;
        this.threadResolver = threadResolver;
    }

    @NotNull
    public PullRequestEntry getEntry() {
        return entry;
    }

    @NotNull
    public RepoId getRepoId() {
        return entry.getRepository();
    }

    @NotNull
    public ThreadResolver getThreadResolver() {
        return threadResolver;
    }
}
