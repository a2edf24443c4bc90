package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pull request support of one hosting provider: it refreshes the pull requests of the repositories it handles
 * and hears when a repository's pull request model changed.
 */
public interface PullRequestProvider {
    @NotNull
    Provider getProvider();

    @NotNull
    ProviderMetadata getKey();

    /**
     * supports takes a repository id and handles takes a repository reference; the two checks are
     * separate.
     */
    boolean supports(@NotNull RepoId repoId);

    boolean handles(@NotNull RepoRef repo);

    /** The refresh of the given repositories, or {@code null} when there is nothing to refresh. */
    @Nullable
    HostingProviderOperation create(@NotNull ServiceContext context, boolean force, @Nullable Set repositories,
                                    @NotNull PrioritizedEnvironmentFactory environmentFactory, @NotNull PullRequestRefresher refresher,
                                    @NotNull AppServices services, @Nullable UiContext uiContext);

    void onModelChanged(@NotNull BasePullRequestModel model);
}
