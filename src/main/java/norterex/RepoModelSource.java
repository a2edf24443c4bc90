package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the pull request model of a repository, if one is loaded.
 */
public interface RepoModelSource {
    @Nullable
    BasePullRequestModel getModel(@NotNull RepoRef repoRef);
}
