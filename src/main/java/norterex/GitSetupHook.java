package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Is told once the Git executable has been set up after start.
 */
@FunctionalInterface
public interface GitSetupHook {
    void gitReady(@NotNull Path gitPath, @NotNull String version);
}
