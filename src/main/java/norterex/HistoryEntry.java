package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HistoryEntry {
    public final RefPredicates item;
    public final BranchPair decoration;
    @Nullable
    public final RefData refLabel;
    public final GitHubPullRequest commit;
    @Nullable
    public final BranchEntry status;
    @Nullable
    public final BadgeWrapper marker;
    @Nullable
    public final Provider graphRow;
    final Object sortKey;

    public static HistoryEntry forRef(@NotNull RefPredicates item, @Nullable RefData refLabel, @Nullable BranchEntry status, @Nullable BadgeWrapper marker, @NotNull Provider graphRow) {
        return new HistoryEntry(item, null, refLabel, null, status, marker, graphRow);
    }

    public static HistoryEntry forCommit(@NotNull GitHubPullRequest commit, @Nullable BranchEntry status, @NotNull Provider graphRow) {
        return new HistoryEntry(null, null, null, commit, status, null, graphRow);
    }

    public static HistoryEntry forDecoration(@NotNull BranchPair decoration, @Nullable BranchEntry status) {
        return new HistoryEntry(null, decoration, null, null, status, null, null);
    }

    private HistoryEntry(@Nullable RefPredicates item, @Nullable BranchPair decoration, @Nullable RefData refLabel, @Nullable GitHubPullRequest commit, @Nullable BranchEntry status, @Nullable BadgeWrapper marker, @Nullable Provider graphRow) {
        // A row stands for a ref, a tracking pair or a pull request.
        Assertions.check(item != null ^ decoration != null ^ (commit != null && graphRow != null));
        this.item = item;
        this.decoration = decoration;
        this.refLabel = refLabel;
        this.commit = commit;
        this.status = status;
        this.marker = marker;
        this.graphRow = graphRow;
        this.sortKey = HistoryEntry.keyOf(item, decoration, commit);
    }

    public String toString() {
        if (this.commit != null) {
            return this.commit.toString();
        }
        if (this.decoration != null) {
            return this.decoration.remoteBranch.toString();
        }
        return this.item.toString();
    }

    @NotNull
    private static Object keyOf(@Nullable RefPredicates item, @Nullable BranchPair decoration, @Nullable GitHubPullRequest commit) {
        if (commit != null) {
            return commit.getNumber();
        }
        if (decoration != null) {
            return decoration.remoteBranch.getBranch();
        }
        return Assertions.notNull(item).getBranch();
    }
}
