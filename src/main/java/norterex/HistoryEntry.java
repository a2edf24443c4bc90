/*
 * One row of the history table, standing for a ref, a local/remote tracking pair, or a pull
 * request, and built only through the three factories. Each factory fills the field for its kind
 * and leaves the other two null. The constructor derives sortKey from whichever field is set, so
 * rows can be matched across reloads. toString and keyOf both check the pull request first, then
 * the pair, then the ref.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HistoryEntry {
    public final RefPredicates ref;
    public final BranchPair decoration;
    @Nullable
    public final RefData refLabel;
    public final GitHubPullRequest pullRequest;
    @Nullable
    public final BranchEntry status;
    @Nullable
    public final BadgeWrapper marker;
    @Nullable
    public final Provider graphRow;
    final Object sortKey;

    /**
     * Ref rows carry label data, a worktree badge and the status provider, but no pair or pull
     * request.
     */
    public static HistoryEntry forRef(@NotNull RefPredicates ref, @Nullable RefData refLabel, @Nullable BranchEntry status, @Nullable BadgeWrapper marker, @NotNull Provider graphRow) {
        return new HistoryEntry(ref, null, refLabel, null, status, marker, graphRow);
    }

    /**
     * Pull request rows leave ref null, so code that reads ref must handle this kind.
     */
    public static HistoryEntry forCommit(@NotNull GitHubPullRequest pullRequest, @Nullable BranchEntry status, @NotNull Provider graphRow) {
        return new HistoryEntry(null, null, null, pullRequest, status, null, graphRow);
    }

    /**
     * Tracking-pair rows have no graphRow and no label data.
     */
    public static HistoryEntry forDecoration(@NotNull BranchPair decoration, @Nullable BranchEntry status) {
        return new HistoryEntry(null, decoration, null, null, status, null, null);
    }

    /**
     * The check chains XOR, which passes when an odd number of the three conditions hold; each
     * factory makes exactly one of them hold.
     */
    private HistoryEntry(@Nullable RefPredicates ref, @Nullable BranchPair decoration, @Nullable RefData refLabel, @Nullable GitHubPullRequest pullRequest, @Nullable BranchEntry status, @Nullable BadgeWrapper marker, @Nullable Provider graphRow) {
        // A row stands for a ref, a tracking pair or a pull request.
        Assertions.check(ref != null ^ decoration != null ^ (pullRequest != null && graphRow != null));
        this.ref = ref;
        this.decoration = decoration;
        this.refLabel = refLabel;
        this.pullRequest = pullRequest;
        this.status = status;
        this.marker = marker;
        this.graphRow = graphRow;
        this.sortKey = HistoryEntry.keyOf(ref, decoration, pullRequest);
    }

    public String toString() {
        if (this.pullRequest != null) {
            return this.pullRequest.toString();
        }
        if (this.decoration != null) {
            return this.decoration.remoteBranch.toString();
        }
        return this.ref.toString();
    }

    @NotNull
    private static Object keyOf(@Nullable RefPredicates ref, @Nullable BranchPair decoration, @Nullable GitHubPullRequest pullRequest) {
        if (pullRequest != null) {
            return pullRequest.getNumber();
        }
        if (decoration != null) {
            return decoration.remoteBranch.getBranch();
        }
        return Assertions.notNull(ref).getBranch();
    }
}
