package norterex;

import com.miratra.norterex.IconRegistry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the GitHub pull request store of a repository; also holds how the GitHub and GitLab providers present themselves.
 */
public interface Resolver extends RepositoryResolver {
    ProviderAuth AUTH_PROVIDER = IconRegistry::getLargeGithubRefresh;

    ProviderMetadata METADATA = IconRegistry::getSmallGitlabRefresh;

    /** The pull request cache of the repository, null if none has been loaded. */
    @Nullable
    RefreshCache lookup(@NotNull RepoRef repository);

    /** The GitHub pull request of the cache that is stored for the commit, if any. */
    @Nullable
    static PullRequestItem findPullRequest(@NotNull RefreshCache cache, @NotNull ObjectId id) {
        return (PullRequestItem) BasePullRequestModel.findPullRequestFor(id, cache);
    }
}
