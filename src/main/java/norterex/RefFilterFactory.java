package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the stored root settings of a log.
 */
@FunctionalInterface
public interface RefFilterFactory {
    @NotNull
    LogRootSettings getLogRootSettings();
}
