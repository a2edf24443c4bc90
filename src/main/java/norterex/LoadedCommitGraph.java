/*
 * Holds one loaded commit graph and answers lookups, head walks and neighbor queries over it,
 * serving as its own net index. The constructor fixes the node list, an id map and the head;
 * afterwards only the grouping and marker change, through apply. netIndexOf is the identity, and
 * neighbors and isEligible read nodes by list position.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit graph the log graph engine has built: the commits in log order with their links and lanes.
 */
final class LoadedCommitGraph implements OverlapInput, NetIndex {
    @NotNull
    private final Model repository;
    @Nullable
    private final LogRefs refs;
    @NotNull
    private final List<CommitChange> nodes;
    @NotNull
    private final Map<ObjectId, CommitChange> byId = new HashMap<>();
    @Nullable
    private final CommitChange head;
    private final boolean complete;
    private final boolean loaded;
    @NotNull
    private Grouping grouping = Grouping.none();
    @NotNull
    private HeadMarker marker = HeadMarker.none();

    LoadedCommitGraph(@NotNull Model repository, @Nullable LogRefs refs, @NotNull List<CommitChange> nodes, @Nullable ObjectId headId, boolean complete,
                      boolean loaded) {
        this.repository = repository;
        this.refs = refs;
        // A private unmodifiable copy, so later changes to the caller's list do not reach
        // getNodes.
        this.nodes = Collections.unmodifiableList(new ArrayList<>(nodes));
        for (CommitChange node : nodes) {
            // If two nodes share an id, the later one wins in byId.
            byId.put(node.getCommitId(), node);
        }
        // head stays null when headId is null or names no loaded node.
        this.head = headId != null ? byId.get(headId) : null;
        this.complete = complete;
        this.loaded = loaded;
    }

    @NotNull
    @Override
    public Model getRepository() {
        return repository;
    }

    @NotNull
    @Override
    public String getLabel() {
        return repository.getPath().getFileName() + " (" + nodes.size() + " commits)";
    }

    @Nullable
    @Override
    public LogRefs getRefSet() {
        return refs;
    }

    @NotNull
    @Override
    public List<CommitChange> getNodes() {
        return nodes;
    }

    @Nullable
    @Override
    public CommitChange getCommit(@NotNull ObjectId id) {
        return byId.get(id);
    }

    @Nullable
    @Override
    public CommitChange findCommit(@NotNull ObjectId id, boolean abbreviated) {
        final CommitChange exact = byId.get(id);
        // An exact hit always wins; without abbreviated, a miss ends here with null.
        if (exact != null || !abbreviated) {
            return exact;
        }
        CommitChange found = null;
        // Prefix scan over the full names: a second match makes the prefix ambiguous and returns
        // null, e.g. prefix ab with commits abc1 and ab9f.
        for (CommitChange node : nodes) {
            if (node.getCommitId().name().startsWith(id.name())) {
                if (found != null) {
                    return null;
                }
                found = node;
            }
        }
        return found;
    }

    @Nullable
    @Override
    public CommitChange getHead() {
        return head;
    }

    @Override
    public synchronized void apply(@NotNull Grouping grouping, @NotNull HeadMarker marker, boolean force, @NotNull UpdateOptions options) {
        // Compares by identity, so passing the same grouping and marker instances again is a no-op
        // unless force is set; synchronized keeps the two fields changing together.
        if (!force && this.grouping == grouping && this.marker == marker) {
            return;
        }
        this.grouping = grouping;
        this.marker = marker;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    @Override
    public boolean hasMore() {
        // More can be fetched only after a load finished without reaching the end of history.
        return loaded && !complete;
    }

    @Override
    public boolean isLoading() {
        return !loaded;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @NotNull
    @Override
    public NetIndex netIndex() {
        return this;
    }

    @Override
    public boolean isLayouted() {
        return loaded;
    }

    @NotNull
    @Override
    public WalkResult getWalkResult() {
        if (head == null) {
            return WalkResult.EMPTY;
        }
        final List<ObjectId> headPath = new ArrayList<>();
        // Follows only first parents from head to a root, so commits reached only through later
        // parents are not on the path.
        for (CommitChange node = head; node != null; node = node.getParents().isEmpty() ? null : node.getParents().get(0)) {
            headPath.add(node.getCommitId());
        }
        return new WalkResult(head.getCommitId(), headPath, List.of());
    }

    @Override
    public int netIndexOf(int index) {
        return index;
    }

    @NotNull
    @Override
    public Neighbors neighbors(int index) {
        final CommitChange node = nodes.get(index);
        // Lazy: nothing is visited until the returned callback runs; parents come before children,
        // and a false from the visitor stops the walk at once.
        return visitor -> {
            for (CommitChange parent : node.getParents()) {
                if (!visitor.test(parent.index())) {
                    return;
                }
            }
            for (CommitChange child : node.children()) {
                if (!visitor.test(child.index())) {
                    return;
                }
            }
        };
    }

    @Override
    public boolean isEligible(int index) {
        return !nodes.get(index).isHidden();
    }

    @Nullable
    @Override
    public Integer indexOf(@NotNull ObjectId id) {
        final CommitChange node = byId.get(id);
        // Boxed so that an unknown id can be reported as null instead of a sentinel index.
        return node != null ? node.index() : null;
    }

    @Override
    public void forEachNode(@NotNull NodeConsumer visitor) {
        for (CommitChange node : nodes) {
            visitor.visit(node.index(), neighbors(node.index()));
        }
    }
}
