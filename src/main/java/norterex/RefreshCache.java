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
 * The pull requests of the GitHub repositories of a repository and their comments, as last read from GitHub.
 */
public final class RefreshCache extends BasePullRequestModel {
    /**
     * One store per instance, kept across refreshes.
     */
    @NotNull
    private final GitHubPullRequestStore store = new GitHubPullRequestStore();
    @Nullable
    private String tokenSecurityWarning;

    public RefreshCache(@NotNull SiteIndex service, @NotNull ServiceContext serviceContext, @NotNull ThreadResolver resolver) {
        super(service, serviceContext, resolver);
    }

    @NotNull
    public ServiceContext getContext() {
        // The context is what the base class keeps as its repository.
        return getRepository();
    }

    /** The pull requests read before, kept between refreshes. */
    @NotNull
    public GitHubPullRequestStore getStore() {
        return store;
    }

    /** The pull requests read before. */
    @Nullable
    public Set getKnownRepositories() {
        return getPullRequestSet();
    }

    /** The comments read before. */
    @Nullable
    public Set getRemovedRepositories() {
        return getRepositories();
    }

    @NotNull
    public Map getPullRequestMap() {
        return getPullRequests();
    }

    /** Whether the comments read before were read completely. */
    public boolean isFullUpdate() {
        return isIncludeMerged();
    }

    /** The error of the last refresh; the refresher shows it as its status when it finishes. */
    public void setError(@Nullable String error) {
        // Kept through the base class's sort key.
        setSortKey(error);
    }

    /**
     * Synchronized so a warning set on one thread is seen on another.
     */
    @Nullable
    public synchronized String getTokenSecurityWarning() {
        return tokenSecurityWarning;
    }

    public synchronized void setTokenSecurityWarning(@Nullable String tokenSecurityWarning) {
        this.tokenSecurityWarning = tokenSecurityWarning;
    }

    public void storePullRequests(@NotNull Set pullRequests, boolean truncated, @NotNull ClientEnvironmentFactory factory) throws GitException {
        updateSelection(pullRequests, truncated, factory);
    }

    public void storeComments(@NotNull Collection comments, @NotNull Map logins, boolean complete, boolean incomplete,
                              @NotNull PrioritizedEnvironmentFactory factory) throws GitException {
        updateRepositories(comments, logins, complete, incomplete, factory);
    }

    @Override
    protected Map createPullRequestMap(@NotNull Collection comments, Map logins, @NotNull ThreadResolver resolver) {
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
    protected PullRequestResult createResult(@NotNull Collection comments, Map logins, @NotNull RepoRef repo,
                                             @NotNull PrioritizedEnvironmentFactory factory, @NotNull ThreadResolver resolver) {
        // Map.copyOf takes a snapshot: later changes to logins don't show, and a null key or value
        // throws NullPointerException.
        return new Logins(Map.copyOf(logins));
    }

    /** The GitHub login of each repository. */
    record Logins(@NotNull Map logins) implements PullRequestResult {
    }
}
