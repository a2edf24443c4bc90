package norterex;

import java.util.function.BiFunction;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells which commits of the graph are hidden, so that the loader leaves them alone.
 */
final class HiddenCommits {
    HiddenCommits(@Nullable GraphContext context, @NotNull AppContext appContext,
                  @NotNull BiFunction<RepoRef, PathList, ClientRunner> runnerFactory) {
    }

    boolean isHidden(@Nullable CommitChange commit) {
        return commit == null || commit.isHidden();
    }
}
