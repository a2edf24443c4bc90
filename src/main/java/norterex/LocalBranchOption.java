package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The choice to check out the existing local branch for a remote branch, fast-forwarding it when it is behind.
 */
public final class LocalBranchOption {
    @NotNull
    private final String text;
    @NotNull
    private final Branch branch;
    @NotNull
    private final BranchRelation relation;

    public LocalBranchOption(@NotNull String text, @NotNull Branch branch, @NotNull BranchRelation relation) {
        this.text = text;
        this.branch = branch;
        this.relation = relation;
    }

    @NotNull
    public String getText() {
        return text;
    }

    @NotNull
    public Branch getBranch() {
        return branch;
    }

    public boolean isFastForward() {
        return relation == BranchRelation.behind;
    }
}
