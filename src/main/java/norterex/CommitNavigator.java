package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Selects a commit in the log of the window.
 */
public interface CommitNavigator {
    void select(@NotNull ObjectId commitId);
}
