package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The pull request a commit of the graph is the head of.
 */
public final class RefInfoContainer {
    @NotNull private final PullRequest2 pullRequest;

    public RefInfoContainer(@NotNull PullRequest2 pullRequest) {
        this.pullRequest = pullRequest;
    }

    @NotNull
    public PullRequest2 getPullRequest() {
        return pullRequest;
    }
}
