/*
 * Holds one commit of a ref graph: its id, item, ref policy and depth, along with links to its
 * parents and children. It also holds the ref groups from before and after a change and a merged
 * snapshot. addParent keeps the links in both directions. collect and buildNodes sort nodes by
 * descending depth. toCommit turns the node into a GraphCommit, adding a GraphParent only when a
 * kind is given. attach sets a grouping tree node and release clears it again.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit of the {@link RefGraph} with its parents and children and the refs on it before and after a change.
 */
public class GraphNode {
    /**
     * Higher depth sorts first. The order is children before parents only if each child's depth is
     * greater than its parents' depths.
     */
    private static final Comparator<GraphNode> NEWEST_FIRST = Comparator.comparingInt((GraphNode node) -> node.depth).reversed();

    private final ObjectId key;
    private final Item item;
    private final RefPolicy refPolicy;
    private final int depth;
    private final List<GraphNode> parents = new ArrayList<>();
    private final List<GraphNode> children = new ArrayList<>();
    private @Nullable NodeTagGroups before;
    private @Nullable NodeTagGroups after;
    private @Nullable NodeTagGroups snapshot;
    private @Nullable GroupingNode treeNode;

    public GraphNode(@NotNull ObjectId key, @NotNull Item item, @NotNull RefPolicy refPolicy, int depth) {
        this.key = key;
        this.item = item;
        this.refPolicy = refPolicy;
        this.depth = depth;
    }

    /**
     * Returns the nodes ordered children before parents.
     */
    @NotNull
    public static List<GraphNode> collect(@NotNull Collection<GraphNode> nodes) {
        return buildNodes(new ArrayList<>(nodes));
    }

    @NotNull
    public static List<GraphNode> buildNodes(@NotNull List<GraphNode> nodes) {
        // Sorting a copy leaves the caller's list in its original order.
        final List<GraphNode> sorted = new ArrayList<>(nodes);
        sorted.sort(NEWEST_FIRST);
        return sorted;
    }

    /**
     * Both directions of the edge are recorded. Adding the same parent twice stores it twice in
     * both lists.
     */
    public void addParent(@NotNull GraphNode parent) {
        parents.add(parent);
        parent.children.add(this);
    }

    @NotNull
    public List<GraphNode> getParents() {
        return parents;
    }

    @NotNull
    public List<GraphNode> getChildren() {
        return children;
    }

    @NotNull
    public ObjectId getKey() {
        return key;
    }

    /**
     * Returns the same id as getKey.
     */
    @NotNull
    public ObjectId getId() {
        return key;
    }

    @NotNull
    public Item getCommit() {
        return item;
    }

    @NotNull
    public ObjectPath getPath() {
        return GraphCommit.createRef(item);
    }

    public void setBefore(@Nullable NodeTagGroups before) {
        this.before = before;
    }

    /**
     * The after groups and the merged snapshot are set together. getSnapshot returns the merged
     * one, and no getter returns after.
     */
    public void setAfter(@Nullable NodeTagGroups after, @Nullable NodeTagGroups merged) {
        this.after = after;
        this.snapshot = merged;
    }

    /**
     * The refs on the commit after the change, merged with the branch information.
     */
    @Nullable
    public NodeTagGroups getSnapshot() {
        return snapshot;
    }

    public void attach(@NotNull GroupingNode treeNode) {
        this.treeNode = treeNode;
    }

    @Nullable
    public GroupingNode getTreeNode() {
        return treeNode;
    }

    /**
     * Only the tree link is cleared; the refs and the parent and child links stay.
     */
    public void release() {
        treeNode = null;
    }

    @NotNull
    public GraphCommit toCommit(@Nullable NodeKind kind, boolean sortByDate, long order) {
        // Without a kind the commit gets no GraphParent, so sortByDate and order are then ignored.
        return new GraphCommit(item, refPolicy, kind != null ? new GraphParent(kind, sortByDate, order) : null);
    }

    @Override
    public String toString() {
        // Prints the key and the depth, joined by "@".
        return key + "@" + depth;
    }
}
