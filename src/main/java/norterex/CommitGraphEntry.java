/*
 * Holds one commit as read from a commit graph: its id, tree, generation number, commit time and
 * parents. The package-private init sets every field at once, keeping the first two parents in
 * their own fields.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitGraphEntry {
    private ObjectId commitId;
    private ObjectId treeId;
    @Nullable
    private ObjectId parent1;
    @Nullable
    private ObjectId parent2;
    @Nullable
    private List extraParents;
    private int generation;
    private long commitTime;

    public ObjectId getCommitId() {
        return commitId;
    }

    @Nullable
    public ObjectId getParent1() {
        return parent1;
    }

    @Nullable
    public ObjectId getParent2() {
        return parent2;
    }

    @NotNull
    public List getExtraParents() {
        // A null list reads as empty, so callers can iterate without a null check.
        return extraParents != null ? extraParents : Collections.emptyList();
    }

    public int getGeneration() {
        return generation;
    }

    public long getCommitTime() {
        return commitTime;
    }

    void init(ObjectId commitId, ObjectId treeId, int generation, long commitTime, @Nullable ObjectId parent1, @Nullable ObjectId parent2, @Nullable  List extraParents) {
        // Parents beyond the first go either into parent2 or into extraParents, never into both.
        Assertions.assertTrue(parent2 == null || extraParents == null);
        this.commitId = commitId;
        this.treeId = treeId;
        this.generation = generation;
        this.commitTime = commitTime;
        this.parent1 = parent1;
        this.parent2 = parent2;
        this.extraParents = extraParents;
    }
}
