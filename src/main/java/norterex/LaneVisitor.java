package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Walks the commits of the lanes and hands the links of each to an action.
 */
class LaneVisitor
{
    void visit(@NotNull List commits, @NotNull Consumer<List<ApiPair>> action)
    {
        for (BranchCommit commit : (List<BranchCommit>)commits)
            action.accept(commit.getLinks());
    }
}
