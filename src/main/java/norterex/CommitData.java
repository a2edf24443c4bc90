package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The data loaded for a commit of the graph.
 */
public interface CommitData {
    /** The branch commit the data belongs to; null while it is not known. */
    @Nullable
    BranchCommit getBranchCommit();
}
