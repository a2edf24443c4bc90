package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitNetProvider {
    @Nullable
    CommitNetBuilder getCommitNet(@NotNull RepoRef component);

    CommitNetProvider EMPTY = (component) -> {
        return null;
    };
}
