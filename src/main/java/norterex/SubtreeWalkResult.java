package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What a walk of the subtree history found: how many commits it visited, how many renames it followed,
 * the paths moved outside of merges, and the commit counts.
 */
public final class SubtreeWalkResult {
    private final int commitsVisited;
    private final int renames;
    @NotNull
    private final Set nonMergeReferences;
    @NotNull
    private final CommitCounts counts;

    public SubtreeWalkResult(int commitsVisited, int renames, @NotNull Set nonMergeReferences, @NotNull CommitCounts counts) {
        this.commitsVisited = commitsVisited;
        this.renames = renames;
        this.nonMergeReferences = nonMergeReferences;
        this.counts = counts;
    }

}
