/*
 * The contract for a unit of Git work: it names its targets and runs with an environment factory,
 * output sink, notifier, progress and cancel token, and may return no result.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Job {
    @NotNull
    Set getTargets();

    @Nullable
    Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                   @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException;
}
