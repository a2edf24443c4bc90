package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status of a repository as last scanned: its current branch and how many files have changed.
 */
public interface RepositoryStatus {
    /** The checked-out branch, null when HEAD is detached. */
    @Nullable
    Branch getBranch();

    /** Whether the files have been scanned at least once. */
    boolean isLoaded();

    int getChangeCount();

    /** The changed files as the scan found them. */
    @NotNull
    List<Objects2> getFiles();
}
