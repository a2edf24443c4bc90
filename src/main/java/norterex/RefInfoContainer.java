package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The pull request a commit of the graph is the head of.
 */
public final class RefInfoContainer {
    @NotNull private final GitHubPullRequest pullRequest;

    public RefInfoContainer(@NotNull GitHubPullRequest pullRequest) {
        this.pullRequest = pullRequest;
    }

    @NotNull
    public GitHubPullRequest getPullRequest() {
        return pullRequest;
    }
}
