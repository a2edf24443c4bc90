/*
 * Keeps a commit graph as Commit3 nodes in a map keyed by object id, filling it from the
 * repository and walking it for refreshes. updateCache reads the commits it lacks depth first from
 * the roots it is given, linking parents and giving each commit a generation one above its highest
 * parent. walkRoots visits nodes from starting points in an order where each comes after all of
 * its walked children. fillCache exposes the map to a refresh through a query object, and
 * sequenceNumber, raised by each update that completed a commit, serves as its head signature.
 */
package norterex;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node cache that keeps the commit graph in memory, reading the commits it lacks from the repository.
 */
class InMemoryCache extends NodeCache {
    @NotNull
    protected final ObjectIdFactory idFactory;
    /**
     * Usually one node per commit, but an annotated tag id maps to the same node as its commit;
     * nodes created for ids an update has not completed stay here if it is cancelled.
     */
    protected final Map<ObjectId, Commit3> nodes = new HashMap<>();
    /**
     * Counts the updates that completed at least one commit; returned as the head signature.
     */
    private BigInteger sequenceNumber = BigInteger.ZERO;

    /**
     * The flag only adds a debug line; the map starts empty either way.
     */
    InMemoryCache(@NotNull Path cachePath, @NotNull ObjectIdFactory idFactory, boolean firstStartUp) {
        this(CacheStorage.DB, cachePath, idFactory);
        if (firstStartUp) {
            logDebug("first start-up, cache starts empty");
        }
    }

    protected InMemoryCache(@NotNull CacheStorage storage, @NotNull Path cachePath, @NotNull ObjectIdFactory idFactory) {
        super(storage, cachePath, idFactory);
        this.idFactory = idFactory;
    }

    @Override
    protected void fillCache(CommitQuery header, Query refresh) throws IOException, GitException {
        refresh.run(new CommitGraphQuery() {
            @Nullable
            @Override
            public Commit3 find(@NotNull ObjectId id) {
                return nodes.get(id);
            }

            @NotNull
            @Override
            public Collection<Commit3> getCommits() {
                // The set drops repeated nodes, such as a tag id sharing its commit's node, while
                // keeping map order; the list is a copy, so later map changes don't show in it.
                return new ArrayList<>(new LinkedHashSet<>(nodes.values()));
            }

            @NotNull
            @Override
            public CommitGraphAccess getGraph() {
                return createVisitor();
            }

            @Nullable
            @Override
            public BigInteger getHeadSignature() {
                return sequenceNumber;
            }

            @NotNull
            @Override
            public CacheStatistics getStatistics() {
                return createStatistics();
            }
        });
    }

    @Override
    protected boolean verify() throws IOException {
        for (Commit3 node : nodes.values()) {
            for (Commit3 parent : node.getParents()) {
                // Identity check: each parent must be the very node stored under its id, so a node
                // that has since been replaced in the map fails it.
                if (nodes.get(parent.getId()) != parent) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected int countEntries() {
        return nodes.size();
    }

    @NotNull
    @Override
    protected CacheStatistics createStatistics() {
        return new CacheStatistics(nodes.size());
    }

    @NotNull
    @Override
    protected UpdateResult updateCache(@NotNull Collection newEntries, @NotNull Changes discardedNodes, @NotNull BooleanFlag cancelFlag,
                                       @NotNull ProcessingListener progressMonitor, boolean isDebugEnabled) throws GitException {
        final Repository2 repository = discardedNodes.getRepository();
        final Set<ObjectId> addedRoots = new HashSet<>();
        int parsed = 0;
        int processed = 0;
        final Deque<ObjectId> pending = new ArrayDeque<>();
        // Only roots the cache lacks or still holds as missing are walked; addedRoots is a set, so
        // a repeated root is reported once and its second stack entry is popped once the node is
        // complete.
        for (ObjectId root : (Collection<ObjectId>) newEntries) {
            final Commit3 known = nodes.get(root);
            if (known == null || known.isMissing()) {
                addedRoots.add(root);
                pending.push(root);
            }
        }
        // depth first, so that a commit gets its generation once all its parents have theirs
        while (!pending.isEmpty() && !cancelFlag.get()) {
            // The top stays on the stack until it is complete, so a commit whose parents were
            // pushed is read again after they are done.
            final ObjectId id = pending.peek();
            final Commit3 node = nodes.computeIfAbsent(id, key -> Commit3.create(key, false));
            // A node that is no longer missing, e.g. completed through another child, is popped
            // without reading it again.
            if (!node.isMissing()) {
                pending.pop();
                continue;
            }
            final CommitStructure commit = repository.getCommit(id);
            if (!commit.getId().equals(id)) {
                // an annotated tag stands for the commit it points to
                final Commit3 target = nodes.get(commit.getId());
                if (target == null || target.isMissing()) {
                    pending.push(commit.getId());
                } else {
                    // The tag id now maps to the commit's node, replacing the node created for it
                    // above.
                    nodes.put(id, target);
                    pending.pop();
                }
                continue;
            }
            boolean parentsReady = true;
            for (ObjectId parentId : commit.getParents()) {
                final Commit3 parent = nodes.get(parentId);
                if (parent == null || parent.isMissing()) {
                    parentsReady = false;
                    // Every unready parent is pushed in one pass, so the last one listed is read
                    // first.
                    pending.push(parentId);
                }
            }
            if (!parentsReady) {
                // Counts the times a commit had to wait for its parents, not distinct commits.
                parsed++;
                continue;
            }
            pending.pop();
            final List<ObjectId> parentIds = commit.getParents();
            final Commit3[] parents = new Commit3[parentIds.size()];
            int generation = 0;
            for (int i = 0; i < parents.length; i++) {
                parents[i] = nodes.get(parentIds.get(i));
                // Every parent is complete here; e.g. parents at generations 3 and 5 give this
                // commit 6, and a commit without parents gets 1.
                generation = Math.max(generation, parents[i].getGenNumber());
            }
            // The first two parents get their own slots; only the third and later ones go into the
            // extra array, which is null for up to two parents.
            node.setParents(parents.length > 0 ? parents[0] : null, parents.length > 1 ? parents[1] : null,
                            parents.length > 2 ? java.util.Arrays.copyOfRange(parents, 2, parents.length) : null);
            node.setInfo(generation + 1, commit.getTime(), false);
            processed++;
            progressMonitor.processing(id, nodes.size());
        }
        // The signature only changes when a commit was completed; written then gets all new roots,
        // even those a cancel left unfinished.
        if (processed > 0) {
            sequenceNumber = sequenceNumber.add(BigInteger.ONE);
            written(addedRoots);
        }
        return new UpdateResult(parsed, processed, nodes.size(), addedRoots.size(), sequenceNumber, addedRoots);
    }

    /** Called after an update has added commits; a cache that keeps them elsewhere stores them here. */
    protected void written(@NotNull Set<ObjectId> addedRoots) throws GitException {
    }

    @NotNull
    @Override
    protected CommitCounts walkRoots(@NotNull Collection startingPoints, @NotNull CommitProcessor processor, @NotNull CommitQuery header) throws GitException {
        // a commit comes after all its children below the starting points, so that the walkers can pass their flags on to the parents
        final CommitGraphAccess visitor = createVisitor();
        // Number of walked children pointing at each node; ids absent from the map are skipped and
        // a repeated starting point is queued once.
        final Map<ObjectId, Integer> children = new HashMap<>();
        final Deque<Commit3> pending = new ArrayDeque<>();
        for (ObjectId id : (Collection<ObjectId>) startingPoints) {
            final Commit3 node = nodes.get(id);
            if (node != null && children.putIfAbsent(id, 0) == null) {
                pending.add(node);
            }
        }
        final List<Commit3> roots = new ArrayList<>(pending);
        final Set<ObjectId> rootIds = new HashSet<>(children.keySet());
        while (!pending.isEmpty()) {
            final Commit3 node = pending.poll();
            if (!header.contains(node.getId())) {
                for (Commit3 parent : node.getParents()) {
                    // A parent is queued when its first child is counted, unless it is a starting
                    // point; nodes in header are not expanded, matching the second pass.
                    if (children.merge(parent.getId(), 1, Integer::sum) == 1 && !rootIds.contains(parent.getId())) {
                        pending.add(parent);
                    }
                }
            }
        }
        final Set<ObjectId> visited = new HashSet<>();
        final Set<ObjectId> wanted = new HashSet<>();
        for (Commit3 root : roots) {
            wanted.add(root.getId());
            // Only starting points no walked node points to begin; the others wait until their
            // count drops to zero. E.g. A with parents B and C, and B with parent C: C counts 2
            // and comes after both A and B.
            if (children.get(root.getId()) == 0) {
                pending.add(root);
            }
        }
        while (!pending.isEmpty()) {
            final Commit3 node = pending.poll();
            // a commit that no walked child leads to is passed over, but still counts off its parents' children
            final boolean walkOn = wanted.contains(node.getId()) && visited.add(node.getId()) && processor.process(node, visitor);
            // Header commits end the walk; their parents were never counted in the first pass, so
            // they must not be counted down here.
            if (header.contains(node.getId())) {
                continue;
            }
            for (Commit3 parent : node.getParents()) {
                if (walkOn) {
                    wanted.add(parent.getId());
                }
                if (children.merge(parent.getId(), -1, Integer::sum) == 0) {
                    pending.add(parent);
                }
            }
        }
        // Both counts are the number of nodes the processor was called on.
        return new CommitCounts(visited.size(), visited.size());
    }

    @NotNull
    private CommitGraphAccess createVisitor() {
        return new CommitGraphAccess() {
            @Override
            public int countParents(@NotNull Commit3 node) {
                return node.getParents().length;
            }

            @Override
            public void accept(@NotNull Commit3 node, @NotNull CommitData commitData) {
                // Adds a node under its id only if the id is free, so an existing node is never
                // replaced.
                nodes.putIfAbsent(node.getId(), node);
            }
        };
    }
}
