package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the commits of the graph that the user double-clicked.
 */
interface LogLoader {
    /** Returns whether it opened the commits. */
    boolean open(@NotNull List<CommitChange> commits);
}
