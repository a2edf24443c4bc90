package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The Git configuration context that resolves relative config paths: {@code ~/} stands for its include base.
 */
public interface ConfigContext {
    @NotNull
    Path getIncludeBase();
}
