package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PullRequestModelProvider {
    @Nullable
    BasePullRequestModel findModel(@NotNull Channel channel, @NotNull PullRequestProvider provider);

    void storeModel(@NotNull Channel channel, @NotNull PullRequestProvider provider, @Nullable BasePullRequestModel model);
}
