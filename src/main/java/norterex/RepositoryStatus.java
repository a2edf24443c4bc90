package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status of a repository as last scanned: its current branch, the commits it has to push and its changed files.
 */
public interface RepositoryStatus {
    /** The checked-out branch, null when HEAD is detached. */
    @Nullable
    Branch getBranch();

    /** Whether the files have been scanned at least once. */
    boolean isLoaded();

    /** How many commits the branch has that its upstream lacks. */
    int getChangeCount();

    /** The changed files as the scan found them. */
    @NotNull
    List<WorkingTreeFile> getFiles();

    /** The paths of the files Git tracks, as {@code git ls-files} lists them. */
    @NotNull
    List<String> getTrackedPaths();
}
