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
 * The pull requests of the Bitbucket repositories of a repository and their comments, as last read from Bitbucket.
 */
public final class RefreshContext extends BasePullRequestModel {
    public RefreshContext(@NotNull SiteIndex service, @NotNull ServiceContext serviceContext, @NotNull ThreadResolver resolver) {
        super(service, serviceContext, resolver);
    }

    @NotNull
    public ServiceContext getServiceContext() {
        // The context is what the base class keeps as its repository.
        return getRepository();
    }

    /** The pull requests read before. */
    @Nullable
    public Set getKnownRepositories() {
        return getPullRequestSet();
    }

    /** The comments read before. */
    @Nullable
    public Set getKnownPullRequests() {
        return getRepositories();
    }

    /** The pull requests of the repository by the commit they are stored for. */
    @NotNull
    public Map getSummaries() {
        return getPullRequests();
    }

    /** Whether the comments read before were read completely. */
    public boolean isFullRefresh() {
        return isIncludeMerged();
    }

    /** Whether the comments read before were incomplete. */
    public boolean hasDeletions() {
        return isIncludeClosed();
    }

    /** The error of the last refresh; the refresher shows it as its status when it finishes. */
    public void setError(@Nullable String error) {
        // Kept through the base class's sort key.
        setSortKey(error);
    }

    public void storePullRequests(@NotNull Set pullRequests, boolean truncated, @NotNull ClientEnvironmentFactory factory) throws GitException {
        updateSelection(pullRequests, truncated, factory);
    }

    public void storeComments(@NotNull Collection comments, @NotNull Map accountNames, boolean complete, boolean incomplete,
                              @NotNull PrioritizedEnvironmentFactory factory) throws GitException {
        updateRepositories(comments, accountNames, complete, incomplete, factory);
    }

    @Override
    protected Map createPullRequestMap(@NotNull Collection comments, Map accountNames, @NotNull ThreadResolver resolver) {
        // the comments per commit of their pull request
        Map<ObjectId, List<BaseActivity>> byCommit = new HashMap<>();
        // Unchecked cast; an element of another type throws ClassCastException.
        for (BaseActivity comment : (Collection<BaseActivity>) comments) {
            // Comments on one commit are grouped in arrival order. A null commit goes under
            // HashMap's null key.
            byCommit.computeIfAbsent(comment.getCommit(), commit -> new ArrayList<>()).add(comment);
        }
        return byCommit;
    }

    @Override
    protected PullRequestResult createResult(@NotNull Collection comments, Map accountNames, @NotNull RepoRef repo,
                                             @NotNull PrioritizedEnvironmentFactory factory, @NotNull ThreadResolver resolver) {
        // Map.copyOf takes a snapshot: later changes to accountNames don't show, and a null key or
        // value throws NullPointerException.
        return new Accounts(Map.copyOf(accountNames));
    }

    /** The Bitbucket account of each repository. */
    record Accounts(@NotNull Map accountNames) implements PullRequestResult {
    }
}
