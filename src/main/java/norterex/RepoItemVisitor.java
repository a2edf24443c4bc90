package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Visits the status items of a repository entry, one repository at a time.
 */
@FunctionalInterface
public interface RepoItemVisitor {
    /**
     * @param items      the files of the repository at {@code key}
     * @param submodules the submodules of the repository with changes
     * @param complete   whether the items are all of the repository, not only those read so far
     * @return whether to go on with the next repository
     */
    boolean visit(@NotNull Path key, @NotNull List<RepoItem> items, @NotNull List<RepoItem> submodules, boolean complete);
}
