package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pull requests of the Bitbucket Server repositories of a repository and their comments, as last read from the server.
 */
public final class PullRequestCache extends BasePullRequestModel {
    public PullRequestCache(@NotNull SiteIndex service, @NotNull ServiceContext serviceContext, @NotNull ThreadResolver resolver) {
        super(service, serviceContext, resolver);
    }

    @NotNull
    public ServiceContext getContext() {
        return getRepository();
    }

    @NotNull
    public SiteIndex getConfiguration() {
        return getService();
    }

    /** The pull requests read before. */
    @Nullable
    public Set getPending() {
        return getPullRequestSet();
    }

    /** The comments read before. */
    @Nullable
    public Set getIgnored() {
        return getRepositories();
    }

    /** Whether the comments read before were read completely. */
    public boolean isFull() {
        return isIncludeMerged();
    }

    /** Whether the comments read before were incomplete. */
    public boolean isDirty() {
        return isIncludeClosed();
    }

    /** The error of the last refresh; the refresher shows it as its status when it finishes. */
    public void setError(@Nullable String error) {
        setSortKey(error);
    }

    public void update(@NotNull Set pullRequests, boolean truncated, @NotNull ClientEnvironmentFactory factory) throws GitException {
        updateSelection(pullRequests, truncated, factory);
    }

    public void update(@NotNull Collection comments, @NotNull Map apiKeys, boolean complete, boolean incomplete,
                       @NotNull PrioritizedEnvironmentFactory factory) throws GitException {
        updateRepositories(comments, apiKeys, complete, incomplete, factory);
    }

    @Override
    protected Map createPullRequestMap(@NotNull Collection comments, Map apiKeys, @NotNull ThreadResolver resolver) {
        // the comments per commit of their pull request
        Map<ObjectId, List<BaseActivity>> byCommit = new HashMap<>();
        // Unchecked cast: every element must be a BaseActivity, or the loop throws a
        // ClassCastException.
        for (BaseActivity comment : (Collection<BaseActivity>) comments) {
            // Comments on the same commit share one list, in the collection's iteration order.
            byCommit.computeIfAbsent(comment.getCommit(), commit -> new ArrayList<>()).add(comment);
        }
        return byCommit;
    }

    @Override
    protected PullRequestResult createResult(@NotNull Collection comments, Map apiKeys, @NotNull RepoRef repo,
                                             @NotNull PrioritizedEnvironmentFactory factory, @NotNull ThreadResolver resolver) {
        // Map.copyOf takes an unmodifiable snapshot, so later changes to the caller's map don't
        // reach the result. It throws on a null map, key or value.
        return new ApiKeys(Map.copyOf(apiKeys));
    }

    /** The API key of each repository. */
    record ApiKeys(@NotNull Map apiKeys) implements PullRequestResult {
    }
}
