/*
 * Check for loads of one commit target. A handler is asked to handle the commit in the pooled
 * repository with the force flag and site, and the main source loads reviews for it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TargetBoundCheck implements Check {
    final CommitId target;
    final PooledRepository context;
    final boolean force;

    TargetBoundCheck(ProviderRouter router, CommitId target, PooledRepository context, boolean force) {
        this.target = target;
        this.context = context;
        this.force = force;
    }

    @Override
    public boolean acceptCandidate(@NotNull ProviderHandler handler, @Nullable SiteIndex nb) throws MissingObjectException {
        return handler.handle(this.target, this.context, this.force, nb);
    }

    @Override
    public boolean acceptLoad(@NotNull PullRequestReviewProvider updater, boolean doit) throws GitException {
        // doit is the router's load flag, and false when the main source is only told it was not
        // chosen; Git errors propagate to the router's caller.
        return updater.loadReviews(this.target, this.context, this.force, doit);
    }
}
