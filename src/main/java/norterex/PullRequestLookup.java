package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the pull request of a model that is stored for a commit.
 */
final class PullRequestLookup {
    private PullRequestLookup() {
    }

    @Nullable
    static PullRequestSource find(@NotNull BasePullRequestModel model, @NotNull ObjectId key) {
        return BasePullRequestModel.findPullRequestFor(key, model);
    }
}
