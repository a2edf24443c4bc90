package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Visits the selection of the commit graph: a branch at a selected commit, a selected commit without one, or the
 * selection of several commits.
 */
@FunctionalInterface
interface SelectionVisitor {
    void visit(@Nullable ObjectId commitId, @Nullable BranchSelection branchSelection, @NotNull SelectionMode mode,
               @Nullable CommitSelection selection);
}
