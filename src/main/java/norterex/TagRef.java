package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A tag as shown in the ref list.
 */
public final class TagRef extends RefPredicates {
    @NotNull private final CommitInfo4 commit;
    @NotNull private final Branch branch;

    public TagRef(@NotNull CommitInfo4 commit, @NotNull Branch branch) {
        this.commit = commit;
        this.branch = branch;
    }

    @NotNull
    @Override
    public Branch getBranch() {
        return branch;
    }

    @NotNull
    @Override
    public CommitInfo4 getCommit() {
        return commit;
    }

    @NotNull
    public Branch getKey() {
        return branch;
    }
}
