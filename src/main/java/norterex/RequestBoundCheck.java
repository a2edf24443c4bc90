/*
 * Check for request-driven loads. A handler is asked to handle the overlap request with the site,
 * and the main source stores the request's comment with the router's load flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RequestBoundCheck implements Check {
    final OverlapInput request;

    RequestBoundCheck(ProviderRouter router, OverlapInput request) {
        this.request = request;
    }

    @Override
    public boolean acceptCandidate(@NotNull ProviderHandler handler, @Nullable SiteIndex nb) {
        return handler.handle(this.request, nb);
    }

    @Override
    public boolean acceptLoad(@NotNull PullRequestReviewProvider updater, boolean doit) {
        return updater.storeComment(this.request, doit);
    }
}
