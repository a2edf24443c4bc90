package norterex;

import com.miratra.norterex.AppContext;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Brings the submodules of a repository to the commits recorded for them.
 */
public final class SubmoduleSyncUtil {
    private SubmoduleSyncUtil() {
    }

    /** Updates the submodules at the paths, all where null. */
    public static void sync(@NotNull RepoRef repoRef, @NotNull ConfigReader configReader, @Nullable Collection<ContextRef> paths,
                            boolean recursive, @NotNull SubmoduleSyncMode mode, @NotNull CommandOutputSink output,
                            @NotNull ModelNotifier notifier, @Nullable CompletionCallback callback, @Nullable AppContext handler,
                            @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        final MergeOperation operation = MergeOperation.create(repoRef, false, configReader, callback, handler);
        MergeOperation.run(operation, paths, recursive, false, mode, output.getOutputMode(), notifier, progress, cancelToken);
    }
}
