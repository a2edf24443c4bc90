/*
 * Check used by the router's plain loads: no request or target is forwarded, and the main source
 * accepts any repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AcceptAllCheck implements Check {
    final RepoRef repository;

    AcceptAllCheck(ProviderRouter router, RepoRef repository) {
        this.repository = repository;
    }

    @Override
    public boolean acceptCandidate(@NotNull ProviderHandler handler, @Nullable SiteIndex nb) {
        // a hosting handler takes only the repositories of its own sites
        return !(handler instanceof HostingReviewHandler hosting) || hosting.bind(repository, nb);
    }

    @Override
    public boolean acceptLoad(@NotNull PullRequestReviewProvider updater, boolean doit) {
        // Always true, so the main source owns the path whenever no site handler claims it.
        return true;
    }
}
