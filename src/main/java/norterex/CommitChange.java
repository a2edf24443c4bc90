package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit as a node of the commit graph: its id and its index among the graph's nodes.
 */
public class CommitChange {
    @NotNull
    private final ObjectId id;
    private final int index;

    public CommitChange(@NotNull ObjectId id, int index) {
        this.id = id;
        this.index = index;
    }

    @NotNull
    public ObjectId getId() {
        return id;
    }

    @NotNull
    public ObjectId getCommitId() {
        return id;
    }

    @NotNull
    public ObjectId getObjectId() {
        return id;
    }

    /** The index of the node in the commit graph. */
    public int index() {
        return index;
    }

    @Override
    public String toString() {
        return index + ":" + id;
    }
}
