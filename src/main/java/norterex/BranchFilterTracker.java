package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The branches the graph is limited to, picked at their commits; tells the view when they change.
 */
final class BranchFilterTracker {
    @NotNull private final Runnable onChange;
    private final Set<Branch> branches = new LinkedHashSet<>();

    BranchFilterTracker(@NotNull DiagramOptions options, @NotNull Runnable onChange) {
        this.onChange = onChange;
    }

    /** Adds the branches of the commit to the filter, or removes them if they are all in it already. */
    void toggle(@NotNull CommitChange commit) {
        final Set<Branch> commitBranches = new LinkedHashSet<>();
        for (CommitEntry entry : commit.getEntries()) {
            commitBranches.add(entry.getBranch());
        }
        if (commitBranches.isEmpty()) {
            return;
        }
        if (branches.containsAll(commitBranches)) {
            branches.removeAll(commitBranches);
        } else {
            branches.addAll(commitBranches);
        }
        onChange.run();
    }

    void reset() {
        branches.clear();
    }

    /** The branches to limit the graph to, null when it is not limited. */
    @org.jetbrains.annotations.Nullable
    Set<Branch> getBranches() {
        return branches.isEmpty() ? null : Set.copyOf(branches);
    }
}
