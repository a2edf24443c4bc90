package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of the repository manager's tree: a repository or a group.
 */
public interface RepositoryNode {
    @NotNull
    String getName();

    /** Whether the entry can be worked with, e.g. the repository's directory still exists. */
    boolean isAvailable();
}
