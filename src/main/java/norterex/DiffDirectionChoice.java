package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Two commits in the order of a diff: the changes lead from the old commit to the new one.
 */
public final class DiffDirectionChoice {
    // commit times may be a little off between machines; older commits are not walked
    private static final long CLOCK_SKEW_SECONDS = 24 * 60 * 60;

    @NotNull
    final CommitInfo4 newCommit;
    @NotNull
    final CommitInfo4 oldCommit;
    private final boolean linear;

    public DiffDirectionChoice(@NotNull CommitInfo4 newCommit, @NotNull CommitInfo4 oldCommit, boolean linear) {
        this.newCommit = newCommit;
        this.oldCommit = oldCommit;
        this.linear = linear;
    }

    /**
     * Orders the commits so that the old one is an ancestor of the new one where either is; otherwise the first is
     * taken as the old one and the result is not linear.
     */
    @NotNull
    public static DiffDirectionChoice of(@NotNull CommitInfo4 first, @NotNull CommitInfo4 second, @NotNull Repository2 repository) throws GitException {
        // If first is an ancestor of second, second is the newer commit.
        if (isAncestor(first.getId(), second.getId(), repository)) {
            return new DiffDirectionChoice(second, first, true);
        }
        if (isAncestor(second.getId(), first.getId(), repository)) {
            return new DiffDirectionChoice(first, second, true);
        }
        // When neither is an ancestor, second is taken as new and first as old.
        return new DiffDirectionChoice(second, first, false);
    }

    private static boolean isAncestor(@NotNull ObjectId ancestor, @NotNull ObjectId descendant, @NotNull Repository2 repository) throws GitException {
        // The walk follows no parents of commits more than a day older than the ancestor. For
        // example, with an ancestor time of 1,000,000, commits older than 913,600 are still
        // compared but not expanded.
        final long minTime = repository.getCommit(ancestor).getTime() - CLOCK_SKEW_SECONDS;
        final Set<ObjectId> seen = new HashSet<>();
        final Deque<ObjectId> pending = new ArrayDeque<>();
        pending.add(descendant);
        while (!pending.isEmpty()) {
            final ObjectId id = pending.poll();
            // This is checked before seen, so a commit counts as its own ancestor.
            if (id.equals(ancestor)) {
                return true;
            }
            // Merges reach the same commit through several paths; each commit is expanded only
            // once.
            if (!seen.add(id)) {
                continue;
            }
            final CommitStructure commit = repository.getCommit(id);
            if (commit.getTime() >= minTime) {
                pending.addAll(commit.getParents());
            }
        }
        return false;
    }

    @NotNull
    public CommitInfo4 getCommit() {
        return newCommit;
    }

    @NotNull
    public CommitInfo4 getNewCommit() {
        return newCommit;
    }

    @NotNull
    public CommitInfo4 getBase() {
        return oldCommit;
    }

    /** Whether the old commit is an ancestor of the new one, so only one direction makes sense. */
    public boolean isLinear() {
        return linear;
    }
}
