package norterex;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Orders the links of each commit by the lanes of their targets, so a commit links to its own lane first.
 */
class LaneSorter
{
    private final LaneVisitor visitor;
    private final Comparator<ApiPair> linkOrder;

    LaneSorter(@NotNull LaneVisitor visitor, @NotNull LaneRanker<BranchCommit> ranker)
    {
        this.visitor = visitor;
        final Comparator<BranchCommit> targetOrder = Comparator.<BranchCommit>comparingInt(ranker::rank).thenComparing(ranker);
        this.linkOrder = Comparator.comparing(link -> (BranchCommit)link.first, targetOrder);
    }

    void sort(@NotNull List commits)
    {
        visitor.visit(commits, links -> links.sort(linkOrder));
    }
}
