package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the merge request a locally fetched pull request ref stands for.
 */
final class GitLabPullRequestLookup {
    private GitLabPullRequestLookup() {
    }

    /** The merge request of the model with the number of the pull request ref that points to the commit. */
    @Nullable
    static PullRequestSource findItem(@NotNull BasePullRequestModel model, @NotNull ObjectId refCommit) {
        PullRequestSummary summary = (PullRequestSummary) model.getPullRequests().get(refCommit);
        if (summary == null || model.getPullRequestSet() == null) {
            return null;
        }
        for (Object item : model.getPullRequestSet()) {
            if (item instanceof PullRequestSource<?, ?> source && source.getPullRequest().getNumber() == summary.getNumber()) {
                return source;
            }
        }
        return null;
    }
}
