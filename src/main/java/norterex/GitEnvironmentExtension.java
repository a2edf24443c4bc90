/*
 * Hooks through which an extension changes how a Git process runs. It can add environment
 * variables and config values, change the command line for a directory, and wrap the cancel token.
 * It is told the outcome through onFinished and released with dispose.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extends the environment, the configuration and the command line of a Git process.
 */
public interface GitEnvironmentExtension {
    void fillEnvironment(@NotNull Map<String, String> env);

    void fillConfig(@NotNull Map<String, List<String>> config);

    /**
     * Returns the token the process should watch, which may be the given one or a wrapper around
     * it.
     */
    @NotNull
    CancelToken wrapCancelToken(@NotNull CancelToken token);

    boolean isInUse();

    void onFinished(@NotNull GitCommandState state);

    void adjustCommandLine(@NotNull List<String> commandLine, @Nullable Path directory, @NotNull CommandSettings settings);

    void dispose();
}
