package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A repository whose status markers are kept up to date by refreshing it.
 */
public interface Marker extends RefreshJob {
    /** The working tree of the repository. */
    @NotNull
    Path getPath();
}
