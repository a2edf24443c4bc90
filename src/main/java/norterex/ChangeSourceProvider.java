package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the changes of repositories of a window anew.
 */
interface ChangeSourceProvider {
    void refresh(@NotNull Collection<FileStatus> repositories);
}
