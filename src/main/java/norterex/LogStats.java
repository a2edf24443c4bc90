package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The size of a loaded log: its commits, branches and graph nodes, and the root filter it was loaded with.
 */
public final class LogStats {
    private final int commitCount;
    private final int branchCount;
    private final int nodeCount;
    @Nullable
    private final String filterState;

    public LogStats(int commitCount, int branchCount, int nodeCount, @Nullable String filterState) {
        this.commitCount = commitCount;
        this.branchCount = branchCount;
        this.nodeCount = nodeCount;
        this.filterState = filterState;
    }

    @Override
    public String toString() {
        return commitCount + " commits, " + branchCount + " branches, " + nodeCount + " nodes" + (filterState != null ? ", filter " + filterState : "");
    }
}
