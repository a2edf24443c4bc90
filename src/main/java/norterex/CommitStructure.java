package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The structure of a commit as the tree walks need it: its tree, commit time and parents, without message and persons.
 */
public final class CommitStructure {
    @NotNull
    private final ObjectId id;
    @NotNull
    private final ObjectId treeId;
    private final long time;
    @NotNull
    private final List<ObjectId> parents;
    /**
     * Null unless the commit was looked up through a tag.
     */
    @Nullable
    private final ObjectId peeledId;

    public CommitStructure(@NotNull ObjectId id, @NotNull ObjectId treeId, long time, @NotNull List<ObjectId> parents, @Nullable ObjectId peeledId) {
        this.id = id;
        this.treeId = treeId;
        this.time = time;
        // List.copyOf keeps an unmodifiable copy, so later changes to the caller's list do not
        // show here. It throws a NullPointerException if an element is null.
        this.parents = List.copyOf(parents);
        this.peeledId = peeledId;
    }

    @NotNull
    public ObjectId getId() {
        return id;
    }

    @NotNull
    public ObjectId getTreeId() {
        return treeId;
    }

    public long getTime() {
        return time;
    }

    @NotNull
    public List<ObjectId> getParents() {
        return parents;
    }

    /**
     * Returns the same list as getParents.
     */
    @NotNull
    public List<ObjectId> getParentIds() {
        return parents;
    }

    /** The id the commit was looked up by when that was a tag pointing to it; else null. */
    @Nullable
    public ObjectId getPeeledId() {
        return peeledId;
    }
}
