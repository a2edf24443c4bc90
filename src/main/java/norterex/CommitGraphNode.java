package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit as a node of the commit graph.
 */
public interface CommitGraphNode {
    /**
     * The commit's id; never null.
     */
    @NotNull
    ObjectId getId();
}
