package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit to merge, the ref by which it was chosen and the subtree sides to merge it into.
 */
public final class MergeItem {
    @NotNull
    final ObjectId commit;
    @NotNull
    final NamedRef ref;
    @NotNull
    final MergeSides sides;

    public MergeItem(@NotNull ObjectId commit, @NotNull NamedRef ref, @NotNull MergeSides sides) {
        this.commit = commit;
        this.ref = ref;
        this.sides = sides;
    }
}
