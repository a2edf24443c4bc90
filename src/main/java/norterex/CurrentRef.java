package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The detached HEAD shown in the ref list: HEAD with the commit it points to.
 */
public final class CurrentRef extends RefPredicates {
    @NotNull
    private final CommitInfo4 commit;

    public CurrentRef(@NotNull CommitInfo4 commit) {
        this.commit = commit;
    }

    @NotNull
    @Override
    public Branch getBranch() {
        return Branch.HEAD;
    }

    @NotNull
    @Override
    public CommitInfo4 getCommit() {
        return commit;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CurrentRef other && commit.getId().equals(other.commit.getId());
    }

    @Override
    public int hashCode() {
        return commit.getId().hashCode();
    }
}
