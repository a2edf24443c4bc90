/*
 * Looks up and stores a pull-request model per repository reference and provider; storing a null
 * model is allowed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PullRequestModelProvider {
    @Nullable
    BasePullRequestModel findModel(@NotNull RepoRef channel, @NotNull PullRequestProvider provider);

    void storeModel(@NotNull RepoRef channel, @NotNull PullRequestProvider provider, @Nullable BasePullRequestModel model);
}
