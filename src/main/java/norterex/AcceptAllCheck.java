package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AcceptAllCheck implements Check {
    AcceptAllCheck(ProviderRouter router) {
    }

    @Override
    public boolean acceptCandidate(@NotNull ProviderHandler handler, @Nullable SiteIndex nb) {
        return true;
    }

    @Override
    public boolean acceptLoad(@NotNull PullRequestReviewProvider updater, boolean doit) {
        return true;
    }
}
