package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the pull request models that the hosting providers have loaded for the open repositories.
 */
public interface ModelProvider {
    /** The model that {@code provider} has loaded for the repository, or {@code null} when it has none. */
    @Nullable
    BasePullRequestModel getModel(@NotNull RepoRef repository, @NotNull AbstractHostingProvider provider);

    /** Loads the pull requests of {@code provider} anew. */
    void refresh(@NotNull AbstractHostingProvider provider);
}
