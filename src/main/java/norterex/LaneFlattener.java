package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the commits of the lanes into the rows of the graph, in the order of the commits.
 */
final class LaneFlattener
{
    private LaneFlattener()
    {
    }

    @NotNull
    static List flatten(@NotNull List commits)
    {
        final List<BranchCommit> rows = new ArrayList<>((List<BranchCommit>)commits);
        rows.sort(Comparator.comparingInt(BranchCommit::getOrder));
        return rows;
    }
}
