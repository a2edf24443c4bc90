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
 * The merge requests of the GitLab projects of a repository and their comments, as last read from GitLab.
 */
public final class GitLabPullRequestCache extends BasePullRequestModel {
    public GitLabPullRequestCache(@NotNull SiteIndex service, @NotNull ServiceContext serviceContext, @NotNull ThreadResolver resolver) {
        super(service, serviceContext, resolver);
    }

    @NotNull
    public ServiceContext getServiceContext() {
        return getRepository();
    }

    @NotNull
    public SiteIndex getConfiguration() {
        return getService();
    }

    /** The merge requests read before. */
    @Nullable
    public Set getKnownKeys() {
        return getPullRequestSet();
    }

    /** The comments read before. */
    @Nullable
    public Set getPendingKeys() {
        return getRepositories();
    }

    /** Whether the comments read before were incomplete. */
    public boolean getCurrentComments() {
        return isIncludeClosed();
    }

    /** The error of the last refresh; the refresher shows it as its status when it finishes. */
    public void setErrorMessage(@Nullable String errorMessage) {
        setSortKey(errorMessage);
    }

    public void updateMergeRequests(@NotNull Set mergeRequests, boolean truncated, @NotNull ClientEnvironmentFactory factory) throws GitException {
        // truncated marks the given set as cut short.
        updateSelection(mergeRequests, truncated, factory);
    }

    public void updateComments(@NotNull Collection comments, @NotNull Map hosts, boolean complete, boolean incomplete,
                               @NotNull PrioritizedEnvironmentFactory factory) throws GitException {
        updateRepositories(comments, hosts, complete, incomplete, factory);
    }

    @Override
    protected Map createPullRequestMap(@NotNull Collection comments, Map hosts, @NotNull ThreadResolver resolver) {
        // the comments per commit of their merge request
        Map<ObjectId, List<BaseActivity>> byCommit = new HashMap<>();
        for (BaseActivity comment : (Collection<BaseActivity>) comments) {
            byCommit.computeIfAbsent(comment.getCommit(), commit -> new ArrayList<>()).add(comment);
        }
        return byCommit;
    }

    @Override
    protected PullRequestResult createResult(@NotNull Collection comments, Map hosts, @NotNull RepoRef repo,
                                             @NotNull PrioritizedEnvironmentFactory factory, @NotNull ThreadResolver resolver) {
        // The result holds an immutable copy of hosts; Map.copyOf throws NullPointerException for
        // a null map, a null key or a null value.
        return new Hosts(Map.copyOf(hosts));
    }

    /** The GitLab server of each project. */
    record Hosts(@NotNull Map hosts) implements PullRequestResult {
    }
}
