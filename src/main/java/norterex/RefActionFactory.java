/*
 * Declares one factory method per context-menu action for the refs and commits of the log. Each
 * returns a non-null AbstractMenuAction built for the given ref, commit id, branch selection or
 * CommitChange, together with the Model it acts on. Ref actions take a RefName, branch actions a
 * BranchSelection, and the subtree actions a CommitChange.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the actions the log's context menu offers for a ref or commit of a repository.
 */
interface RefActionFactory {
    @NotNull
    AbstractMenuAction createCheckoutAction(@NotNull RefName ref, @NotNull CommitLocation location, @NotNull Model model);

    @NotNull
    AbstractMenuAction createCheckoutCommitAction(@NotNull ObjectId commitId, @NotNull RefName ref, @NotNull CommitLocation location, @NotNull Model model);

    @NotNull
    AbstractMenuAction createFinishFeatureAction(@NotNull BranchSelection branch, @NotNull Model model);

    /**
     * The ref may be null here, unlike in the other ref-based methods.
     */
    @NotNull
    AbstractMenuAction createSubtreeRefAction(@Nullable RefName ref, @NotNull CommitChange commit, @NotNull Model model);

    @NotNull
    AbstractMenuAction createSubtreeCommitAction(@NotNull CommitChange commit, @NotNull Model model);

    @NotNull
    AbstractMenuAction createSubtreePushAction(@NotNull RefName ref, @NotNull CommitChange commit, @NotNull Model model);

    @NotNull
    AbstractMenuAction createRefAction(@NotNull RefName ref, @NotNull Model model);

    @NotNull
    AbstractMenuAction createRefDetailsAction(@NotNull RefName ref, @NotNull Model model);

    @NotNull
    AbstractMenuAction createRenameAction(@NotNull RefName ref, @NotNull Model model);

    @NotNull
    AbstractMenuAction createDeleteAction(@NotNull BranchSelection branch, @NotNull Model model);

    /**
     * The only method that needs no Model.
     */
    @NotNull
    AbstractMenuAction createCopyNameAction(@NotNull RefName ref);
}
