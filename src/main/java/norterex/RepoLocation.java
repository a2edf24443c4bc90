package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A repository that commands run on, found at its directory.
 */
public interface RepoLocation extends RefDatabase {
    /** The directory of the repository. */
    @NotNull
    Path getPath();
}
