package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the cached commit graph: the commit's id, its position in topological order, its generation number,
 * commit time and parents. Nodes of commits that are not (yet) read are "missing": they have no position and no parents.
 */
public final class Commit3 implements CommitGraphNode {
    /** Visits the parents of a node; returns false to stop. */
    @FunctionalInterface
    public interface ParentVisitor {
        boolean visit(@NotNull Commit3 parent, int index, int count) throws GitException;
    }

    /**
     * Shared by every parentless node, so an empty parent list never needs its own array.
     */
    private static final Commit3[] NO_PARENTS = new Commit3[0];

    @NotNull
    private final ObjectId id;
    private final boolean head;
    /**
     * -1 until a position is assigned. A missing node keeps it.
     */
    private int topoIndex = -1;
    private int genNumber;
    private long commitTime;
    /**
     * A node counts as missing until setInfo() says otherwise.
     */
    private boolean missing = true;
    private boolean visited;
    @NotNull
    private Commit3[] parents = NO_PARENTS;

    private Commit3(@NotNull ObjectId id, boolean head) {
        this.id = id;
        this.head = head;
    }

    @NotNull
    public static Commit3 create(@NotNull ObjectId id, boolean head) {
        return new Commit3(id, head);
    }

    public void setInfo(int genNumber, long commitTime, boolean missing) {
        this.genNumber = genNumber;
        this.commitTime = commitTime;
        this.missing = missing;
    }

    /**
     * Parents are stored in the order first, second, then the extras. Null first or second are
     * skipped, so their later parents move forward.
     */
    public void setParents(@Nullable Commit3 first, @Nullable Commit3 second, @Nullable Commit3[] extras) {
        final int count = (first != null ? 1 : 0) + (second != null ? 1 : 0) + (extras != null ? extras.length : 0);
        final Commit3[] result = new Commit3[count];
        int i = 0;
        if (first != null) {
            result[i++] = first;
        }
        if (second != null) {
            result[i++] = second;
        }
        if (extras != null) {
            System.arraycopy(extras, 0, result, i, extras.length);
        }
        // With no parents, the shared empty array is used.
        parents = count == 0 ? NO_PARENTS : result;
    }

    /** Copies the parents of the node into the buffer and returns their number. */
    public static int collectParents(@NotNull Commit3 node, @NotNull Commit3[] buffer) {
        System.arraycopy(node.parents, 0, buffer, 0, node.parents.length);
        return node.parents.length;
    }

    @NotNull
    public static ObjectId[] getParentIds(@NotNull Commit3 node) {
        return Arrays.stream(node.parents).map(Commit3::getId).toArray(ObjectId[]::new);
    }

    /** Whether two nodes for the same commit agree in position and parents. */
    public static boolean isEquivalent(@NotNull Commit3 first, @NotNull Commit3 second) {
        // Generation, commit time, head flag and missing flag are not compared.
        return first.id.equals(second.id) && first.topoIndex == second.topoIndex
               && Arrays.equals(getParentIds(first), getParentIds(second));
    }

    /** Visits the parents in order until the visitor returns false; returns whether all were visited. */
    public boolean visitParents(@NotNull ParentVisitor visitor) throws GitException {
        for (int i = 0; i < parents.length; i++) {
            // Index is 0-based and count is the total, so a visitor can tell the first and last
            // parent.
            if (!visitor.visit(parents[i], i, parents.length)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the node's own array, not a copy. Writing to it changes the node and may change the
     * shared empty array.
     */
    @NotNull
    Commit3[] getParents() {
        return parents;
    }

    @Override
    @NotNull
    public ObjectId getId() {
        return id;
    }

    @NotNull
    public ObjectId getKey() {
        return id;
    }

    @NotNull
    public ObjectId key() {
        return id;
    }

    @NotNull
    public ObjectId getObjectId() {
        return id;
    }

    @NotNull
    public ObjectId getCommit() {
        return id;
    }

    public boolean isHead() {
        return head;
    }

    public int getTopoIndex() {
        return topoIndex;
    }

    public void setTopoIndex(int topoIndex) {
        this.topoIndex = topoIndex;
    }

    /** The position of the node in topological order; -1 for a missing node. */
    public int getIndex() {
        return topoIndex;
    }

    public int getGenNumber() {
        return genNumber;
    }

    public int getGeneration() {
        return genNumber;
    }

    public int getDepth() {
        return genNumber;
    }

    public long getCommitTime() {
        return commitTime;
    }

    public long getTimestamp() {
        return commitTime;
    }

    public boolean isMissing() {
        return missing;
    }

    /** A missing node, i.e. one whose commit has not been read into the graph. */
    public boolean isFlagged() {
        return missing;
    }

    /** A node at the boundary of the graph: its commit is known, but not its parents. */
    public boolean isBoundary() {
        return missing;
    }

    /** Whether a walk has already processed the node. */
    public boolean isVisited() {
        return visited;
    }

    /** Missing nodes must not have parents. */
    public boolean isValid() {
        return !missing || parents.length == 0;
    }

    @Override
    public String toString() {
        return id.name();
    }
}
