package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view of a repository model with its selected commits and branch.
 */
public interface ModelView {
    /** The model; with wait the caller blocks until it is loaded. */
    @Nullable
    Model getModel(boolean wait);

    @Nullable
    default Model getCurrentModel() {
        return getModel(false);
    }

    @Nullable
    CommitChange getSelectedCommit();

    /** The selected commits: only the visible ones or all, with or without stashes, uncommitted changes and merges. */
    @NotNull
    List getSelectedCommits(boolean visibleOnly, boolean includeStashes, boolean includeWorkingTree, boolean includeMerges);

    @Nullable
    Branch getBranch();
}
