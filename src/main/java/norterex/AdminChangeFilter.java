package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which changes in the admin directory of a repository the file monitor does not report.
 */
public interface AdminChangeFilter {
    boolean shallIgnore(@NotNull ContextRef adminRelative, @NotNull AccessMode kind, @NotNull Path absolute);
}
