package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs a load of the log graph starts from: their commits, the commits already known and the branches.
 */
public final class LogRefs {
    @NotNull
    private final Set<ObjectId> refIds;
    @NotNull
    private final Set<ObjectId> knownIds;
    @NotNull
    private final Set<Branch> branches;
    @Nullable
    private final LogBranch currentBranch;

    public LogRefs(@NotNull Collection refIds, @NotNull Collection knownIds, @NotNull Collection branches) {
        this(refIds, knownIds, branches, null);
    }

    public LogRefs(@NotNull Collection refIds, @NotNull Collection knownIds, @NotNull Collection branches, @Nullable LogBranch currentBranch) {
        this.refIds = Set.copyOf((Collection<ObjectId>) refIds);
        this.knownIds = Set.copyOf((Collection<ObjectId>) knownIds);
        this.branches = Set.copyOf((Collection<Branch>) branches);
        this.currentBranch = currentBranch;
    }

    /** The branch checked out in the working tree, null when HEAD is detached. */
    @Nullable
    public LogBranch getCurrentBranch() {
        return currentBranch;
    }

    @NotNull
    public Set<ObjectId> getRefIds() {
        return refIds;
    }

    @NotNull
    public Set<ObjectId> getKnownIds() {
        return knownIds;
    }

    @NotNull
    public Set<Branch> getBranches() {
        return branches;
    }

    /** The branches, as the ref paths the log is built from. */
    @NotNull
    public Set<Branch> getPaths() {
        return branches;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LogRefs other && refIds.equals(other.refIds) && knownIds.equals(other.knownIds) && branches.equals(other.branches);
    }

    @Override
    public int hashCode() {
        return refIds.hashCode() * 31 + branches.hashCode();
    }
}
