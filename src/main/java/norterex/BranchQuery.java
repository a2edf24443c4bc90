package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which branches a log graph is built from: those the ref state still has, all of them on a full refresh, and the active branch.
 */
final class BranchQuery {
    @NotNull
    private final RepoRefState refState;
    private final boolean fullRefresh;

    private BranchQuery(@NotNull RepoRefState refState, boolean fullRefresh) {
        this.refState = refState;
        this.fullRefresh = fullRefresh;
    }

    @NotNull
    static BranchQuery create(@NotNull RepoRefState refState, @Nullable ObjectId rootCommit, @NotNull LogFlags flags, boolean fullRefresh) {
        return new BranchQuery(refState, fullRefresh);
    }

    /** The branch HEAD is on, null when detached. */
    @Nullable
    Branch getBranch() {
        return refState.getHeadRef();
    }

    /** Whether the branch takes part in the graph: any on a full refresh, else one that still points to a commit. */
    boolean matchesFilter(@NotNull Branch branch) {
        if (fullRefresh || branch.equals(Branch.HEAD)) {
            return true;
        }
        return refState.getRefValue(branch) != null;
    }
}
