package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file of a repository entry with its status.
 */
public interface RepoItem {
    @NotNull
    ContextRef getPath();

    @NotNull
    FileState getChangeType();

    /**
     * Unlike the change type, this may be null.
     */
    @Nullable
    StatusCode getStatus();
}
