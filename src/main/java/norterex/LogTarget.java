package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a log is opened for: a repository or a path inside it, within the tree of repositories
 * of its top-level repository.
 */
public interface LogTarget {
    @Nullable
    LogTarget getParent();

    @NotNull
    Path getPath();

    @NotNull
    Path getTopLevelPath();

    /**
     * The target's path relative to its repository; the empty path for the repository itself.
     */
    @NotNull
    FilePath getKind();

    @NotNull
    RepoRef getRepoRef();

    @NotNull
    default RepoRef getRepositoryRef() {
        return getRepoRef();
    }

    /**
     * The window the log belongs to.
     */
    @NotNull
    Object getOwner();
}
