package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The current branch and the ref of the snapshot it was matched with, if any.
 */
final class BranchMatch {
    @NotNull
    final Branch head;
    @Nullable
    final RefStorage storage;
    /** Whether the branch has no entry among the repository's refs yet. */
    final boolean missing;

    BranchMatch(@NotNull Branch head, @Nullable RefStorage storage, boolean missing) {
        this.head = head;
        this.storage = storage;
        this.missing = missing;
    }
}
