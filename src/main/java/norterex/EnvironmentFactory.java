package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the environment of a Git process.
 */
public interface EnvironmentFactory {
    @NotNull
    ProcessEnvironment create(@NotNull Path directory, @Nullable ProcessListener listener, boolean verbose);
}
