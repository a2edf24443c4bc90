package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of the working tree that a repository snapshot starts from: the refs, the commit checked out, and whether
 * a merge or a rebase is in progress.
 */
final class TreeState {
    @NotNull
    private final RepoRefState refState;
    @Nullable
    private final ObjectId checkedOut;
    private final boolean merging;
    private final boolean rebasing;

    private TreeState(@NotNull RepoRefState refState, @Nullable ObjectId checkedOut, boolean merging, boolean rebasing) {
        this.refState = refState;
        this.checkedOut = checkedOut;
        this.merging = merging;
        this.rebasing = rebasing;
    }

    @NotNull
    static TreeState create(@NotNull RepoRefState refState, @Nullable ObjectId checkedOut, boolean merging, boolean rebasing) {
        return new TreeState(refState, checkedOut, merging, rebasing);
    }
}
