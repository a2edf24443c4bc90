/*
 * Builds the log's commit graph: it collects root ids from HEAD, from the filtered branches, from
 * the ref ids and from any extra roots, then walks the node cache to read each root's ancestors
 * that the updater accepts. It orders those commits with children before parents, by date or
 * topologically, turns them into CommitChange rows linked to their parents, and gives each row a
 * lane column. Rows go to the updater and the ref observer as they are laid out, and a cancel or a
 * listener can end the build early with a partial graph. The node list, the model and the phase
 * timings stay in fields between build, createGraph and the getters.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the commit graph of the log: reads the commits reachable from the refs out of the node cache, orders them
 * by date or topologically, links them to their parents and lays them out in lanes.
 */
public final class CommitGraphEngine {
    /**
     * The allowed values of the settings declared at the end: sort order and ancestry are each 0
     * or 1, and node order 0 means by name.
     */
    public static final int ORDER_DATE = 0;
    public static final int ORDER_TOPOLOGICAL = 1;
    public static final int ANCESTRY_ALL = 0;
    public static final int ANCESTRY_FIRST_PARENT = 1;
    public static final int NODE_ORDER_NAME = 0;

    public static final SettingsProvider SORT_ORDER = new SortOrderProp();
    public static final SettingsProvider ANCESTRY_ORDER = new AncestryOrderProp();
    public static final SettingsProvider NODE_ORDER = new NodeOrderProp();

    private static final Logger LOG = LoggerFactory.getLogger("norterex.log.graph");

    @NotNull
    private final LogRefs refs;
    @NotNull
    private final BranchQuery branchQuery;
    @NotNull
    private final RepoRefState refState;
    @Nullable
    private final RepoStatus status;
    @NotNull
    private final Path gitDir;
    private final boolean includeHead;
    @NotNull
    private final CacheWalker walker;
    private final boolean fullRefresh;
    @NotNull
    private final ProgressReporter reporter;
    @Nullable
    private final GraphListener listener;

    /**
     * The rows of the current build in display order; each node's row index equals its position
     * here.
     */
    @NotNull
    private final List<CommitChange> nodes = new ArrayList<>();
    @Nullable
    private Model model;
    /**
     * Milliseconds of the last build: logTime covers root collection, nodeCacheTime the walk,
     * commitNetTime ordering and linking, and workingTreeTime push marking; a phase skipped by an
     * early return keeps its value from an earlier build.
     */
    private long logTime;
    private long workingTreeTime;
    private long nodeCacheTime;
    private long commitNetTime;

    private CommitGraphEngine(@NotNull LogRefs refs, @NotNull BranchQuery branchQuery, @NotNull RepoRefState refState, @Nullable RepoStatus status,
                              @NotNull Path gitDir, boolean includeHead, @NotNull CacheWalker walker,
                              boolean fullRefresh, @NotNull ProgressReporter reporter, @Nullable GraphListener listener) {
        this.refs = refs;
        this.branchQuery = branchQuery;
        this.refState = refState;
        this.status = status;
        this.gitDir = gitDir;
        this.includeHead = includeHead;
        this.walker = walker;
        this.fullRefresh = fullRefresh;
        this.reporter = reporter;
        this.listener = listener;
    }

    @NotNull
    public static CommitGraphEngine create(@NotNull LogRefs refs, @NotNull BranchQuery branchQuery, @NotNull CacheTimeout cacheTimeout,
                                           @NotNull PathResolver treeSource, @NotNull RepoRefState refState, @Nullable RepoStatus status,
                                           @NotNull TrackingStateHolder trackingState, @NotNull Path gitDir, boolean includeHead,
                                           @NotNull CacheWalker walker, @NotNull SubtreeCache subtreeCache, @NotNull CommitNetBuilder netBuilder,
                                           boolean fullRefresh, @NotNull ProgressReporter reporter, @Nullable GraphListener listener) {
        return new CommitGraphEngine(refs, branchQuery, refState, status, gitDir, includeHead, walker, fullRefresh, reporter, listener);
    }

    /** A listener for the graph updater that raises the flag once a node has been added. */
    @NotNull
    public static Consumer<CommitChange> trackNewNodes(@NotNull AtomicBoolean flag) {
        // The node itself is ignored, so once any node is added the flag stays true.
        return node -> flag.set(true);
    }

    @NotNull
    public OverlapInput build(@NotNull Model model, @Nullable Object graphMode, @NotNull GraphUpdater updater, @Nullable Collection<ObjectId> extraRoots,
                              @NotNull RefFlags flags, @NotNull WalkState walkState, @NotNull RefObserver refObserver, @NotNull LogQuery query,
                              @NotNull SelectionPolicy selection, @NotNull Sorter branchOrder, @Nullable GraphListener rowListener,
                              @NotNull ProgressReporter progress, @NotNull CancelToken cancelToken) throws GitException {
        // Set before anything else so that createGraph can build a partial graph on any early
        // return.
        this.model = model;
        nodes.clear();

        long start = System.currentTimeMillis();
        final Set<ObjectId> roots = collectRoots(walkState, branchOrder, extraRoots);
        logTime = System.currentTimeMillis() - start;

        progress.setText("Reading commits");
        start = System.currentTimeMillis();
        final Map<ObjectId, Commit3> commits = new LinkedHashMap<>();
        // A one-element array because the lambda cannot assign a local variable; the OR makes any
        // cut-short ancestor read mark the whole graph incomplete.
        final boolean[] limited = {false};
        walker.walk(roots, (node, visitor) -> {
            limited[0] |= readAncestors(node, updater, flags.isFirstParent(), commits);
            // Returning false once cancelled asks the walker to stop visiting further roots.
            return !cancelToken.isCancelled();
        });
        nodeCacheTime = System.currentTimeMillis() - start;
        if (cancelToken.isCancelled()) {
            // No rows have been made at this point, so the graph returned is empty and incomplete.
            return createGraph();
        }

        progress.setText("Building graph");
        start = System.currentTimeMillis();
        final List<Commit3> ordered = order(roots, commits, flags);
        final Map<ObjectId, CommitChange> byId = new HashMap<>();
        final Consumer<CommitChange> refLoader = ModelRefresh.refLoader(refState);
        for (Commit3 commit : ordered) {
            // The row index is the list size before adding, so it matches the node's position in
            // nodes.
            final CommitChange node = new CommitChange(commit.getId(), nodes.size());
            refLoader.accept(node);
            nodes.add(node);
            byId.put(commit.getId(), node);
        }
        // A second pass is needed because ordering puts children before parents, so a parent's
        // node does not exist yet when its child is created. Parents outside the read range have
        // no node and are left unlinked, so edges end at the range boundary.
        for (Commit3 commit : ordered) {
            final CommitChange node = byId.get(commit.getId());
            for (Commit3 parent : parentsOf(commit, flags.isFirstParent())) {
                final CommitChange parentNode = byId.get(parent.getId());
                if (parentNode != null) {
                    node.addParent(parentNode);
                }
            }
        }
        commitNetTime = System.currentTimeMillis() - start;

        final List<ObjectId> lanes = new ArrayList<>();
        // Layout must go in row order, because lanes carries the open lines from the rows above
        // into each next row.
        for (int row = 0; row < nodes.size(); row++) {
            final CommitChange node = nodes.get(row);
            layout(node, lanes);
            updater.nodeAdded(node);
            refObserver.nodeAdded(node);
            // On a cancel or when either listener's onRow returns true, the partial graph holds
            // all nodes, but only the rows up to this one have columns and have been announced.
            if (cancelToken.isCancelled()
                || (rowListener != null && rowListener.onRow(row, walker, this))
                || (listener != null && listener.onRow(row, walker, this))) {
                return createGraph();
            }
        }

        start = System.currentTimeMillis();
        markPushState(byId);
        workingTreeTime = System.currentTimeMillis() - start;

        // The graph counts as complete only when no ancestor read was cut short and the observer
        // reports every ref reached.
        final boolean complete = !limited[0] && refObserver.isAllRefsReached();
        LOG.debug("Built graph of " + nodes.size() + " commits for " + gitDir + (complete ? "" : " (incomplete)"));
        reporter.setText("");
        return new LoadedCommitGraph(model, refs, nodes, refState.getHeadId(), complete, true);
    }

    /** The graph built so far, e.g. to show it while the build goes on. */
    @NotNull
    public OverlapInput createGraph() {
        // Throws if no build has stored a model yet.
        return new LoadedCommitGraph(Objects.requireNonNull(model), refs, nodes, refState.getHeadId(), false, false);
    }

    public long getLogTime() {
        return logTime;
    }

    public long getWorkingTreeTime() {
        return workingTreeTime;
    }

    public long getNodeCacheTime() {
        return nodeCacheTime;
    }

    public long getCommitNetTime() {
        return commitNetTime;
    }

    @NotNull
    private Set<ObjectId> collectRoots(@NotNull WalkState walkState, @NotNull Sorter branchOrder, @Nullable Collection<ObjectId> extraRoots) {
        final Set<ObjectId> roots = new LinkedHashSet<>();
        final ObjectId headId = refState.getHeadId();
        // HEAD goes in first when it is wanted, so it gets root rank 0 and wins date ties in the
        // ordering.
        if (includeHead && headId != null) {
            roots.add(headId);
        }
        final List<Branch> branches = new ArrayList<>(refs.getBranches());
        // The branch order decides each branch root's rank and so how commits with equal times are
        // ordered.
        branches.sort(branchOrder);
        for (Branch branch : branches) {
            // Unless this is a full refresh, branches other than HEAD that fail the branch filter
            // add no root; ref ids and extra roots are added in any case.
            if (!fullRefresh && !branch.equals(Branch.HEAD) && !branchQuery.matchesFilter(branch)) {
                continue;
            }
            final ObjectId id = walkState.getCommitId(branch);
            if (id != null) {
                roots.add(id);
            }
        }
        roots.addAll(refs.getRefIds());
        if (extraRoots != null) {
            roots.addAll(extraRoots);
        }
        return roots;
    }

    /** Reads the node and its ancestors within the range; returns whether the range cut the walk short. */
    private static boolean readAncestors(@NotNull Commit3 start, @NotNull GraphUpdater updater, boolean firstParent, @NotNull Map<ObjectId, Commit3> commits) {
        // Depth-first with a stack; commits already in the map are skipped, so history shared by
        // several roots is read only once.
        boolean limited = false;
        final Deque<Commit3> pending = new ArrayDeque<>();
        pending.push(start);
        boolean first = true;
        while (!pending.isEmpty()) {
            final Commit3 node = pending.pop();
            if (commits.containsKey(node.getId())) {
                continue;
            }
            // A missing or rejected commit is neither stored nor followed to its parents, and the
            // read counts as cut short. Since the start node is the first one popped, accepts gets
            // true only for it.
            if (node.isMissing() || !updater.accepts(node, first)) {
                limited = true;
                continue;
            }
            first = false;
            commits.put(node.getId(), node);
            for (Commit3 parent : parentsOf(node, firstParent)) {
                pending.push(parent);
            }
        }
        return limited;
    }

    @NotNull
    private static List<Commit3> parentsOf(@NotNull Commit3 node, boolean firstParent) {
        final Commit3[] parents = node.getParents();
        // In first-parent mode a merge keeps only parents[0]; a root commit gives an empty list
        // either way.
        if (firstParent && parents.length > 1) {
            return List.of(parents[0]);
        }
        return List.of(parents);
    }

    /** Children before parents; among the ready commits the newest first, or the branch just followed for the topological order. */
    @NotNull
    private static List<Commit3> order(@NotNull Set<ObjectId> roots, @NotNull Map<ObjectId, Commit3> commits, @NotNull RefFlags flags) {
        // For each read commit, counts how many read children point to it; commits with no entry
        // have no read child, so they are where the order starts, and parents outside the read set
        // are never counted.
        final Map<ObjectId, Integer> childCounts = new HashMap<>();
        for (Commit3 commit : commits.values()) {
            for (Commit3 parent : parentsOf(commit, flags.isFirstParent())) {
                if (commits.containsKey(parent.getId())) {
                    childCounts.merge(parent.getId(), 1, Integer::sum);
                }
            }
        }

        final Map<ObjectId, Integer> rootRank = new HashMap<>();
        for (ObjectId root : roots) {
            // Ranks are 0, 1, 2 and so on, in the order the roots were collected.
            rootRank.putIfAbsent(root, rootRank.size());
        }
        // Newest commit time first, then by root rank, with commits that are not roots last: two
        // commits with the same time that are roots of rank 0 and 2 come out in that order.
        final Comparator<Commit3> newestFirst = Comparator.comparingLong(Commit3::getCommitTime).reversed()
            .thenComparing(c -> rootRank.getOrDefault(c.getId(), Integer.MAX_VALUE));
        final PriorityQueue<Commit3> byDate = new PriorityQueue<>(newestFirst);
        final Deque<Commit3> byTopology = new ArrayDeque<>();

        final List<Commit3> ready = new ArrayList<>();
        for (Commit3 commit : commits.values()) {
            if (!childCounts.containsKey(commit.getId())) {
                ready.add(commit);
            }
        }
        ready.sort(Comparator.comparing(c -> rootRank.getOrDefault(c.getId(), Integer.MAX_VALUE)));
        // Pushing the rank-sorted list in reverse leaves the rank 0 root on top of the stack, so
        // the topological order starts at the first root.
        for (int i = ready.size() - 1; i >= 0; i--) {
            byTopology.push(ready.get(i));
        }
        byDate.addAll(ready);

        final List<Commit3> result = new ArrayList<>(commits.size());
        // Stops when every read commit is placed or when the queue in use runs dry.
        while (result.size() < commits.size() && !(flags.isTopological() ? byTopology.isEmpty() : byDate.isEmpty())) {
            final Commit3 next = flags.isTopological() ? byTopology.pop() : byDate.poll();
            result.add(next);
            final List<Commit3> parents = parentsOf(next, flags.isFirstParent());
            // Parents are visited last to first, so in the topological stack the first parent is
            // pushed last and popped next, and the order follows the first-parent line.
            for (int i = parents.size() - 1; i >= 0; i--) {
                final Commit3 parent = parents.get(i);
                final Integer count = childCounts.get(parent.getId());
                // No count means the parent is outside the read set or has already been released.
                if (count == null) {
                    continue;
                }
                // A parent waits until its last read child is placed: a parent with two children
                // has count 2, the first child lowers it to 1, and the second releases it.
                if (count > 1) {
                    childCounts.put(parent.getId(), count - 1);
                    continue;
                }
                childCounts.remove(parent.getId());
                if (flags.isTopological()) {
                    byTopology.push(parent);
                }
                else {
                    byDate.add(parent);
                }
            }
        }
        return result;
    }

    /** Puts the node into the lane that waits for it (or a free one) and lets its parents continue in lanes. */
    static void layout(@NotNull CommitChange node, @NotNull List<ObjectId> lanes) {
        // lanes holds, for each column, the id of the commit that column is waiting for next, or
        // null when the column is free.
        final ObjectId id = node.getCommitId();
        // The leftmost lane waiting for this commit is used, or else a free one.
        int column = lanes.indexOf(id);
        if (column < 0) {
            column = freeLane(lanes);
        }
        // Other lanes that were also waiting for this commit, one per converging child, end here
        // and become free.
        for (int i = 0; i < lanes.size(); i++) {
            if (i != column && id.equals(lanes.get(i))) {
                lanes.set(i, null);
            }
        }
        node.setColumn(column);

        final List<CommitChange> parents = node.getParents();
        // The first parent continues in the node's own column, and a commit without parents frees
        // its column.
        lanes.set(column, parents.isEmpty() ? null : parents.get(0).getCommitId());
        // Further parents get their own lane unless one already waits for them: a node in lane 0
        // with parents P1 and P2 and lanes [id, X] leaves the lanes as [P1, X, P2].
        for (int i = 1; i < parents.size(); i++) {
            final ObjectId parentId = parents.get(i).getCommitId();
            if (!lanes.contains(parentId)) {
                lanes.set(freeLane(lanes), parentId);
            }
        }
        // Trailing free lanes are dropped so that the lane list is only as wide as the lines still
        // open.
        while (!lanes.isEmpty() && lanes.getLast() == null) {
            lanes.removeLast();
        }
        // Each node keeps a snapshot, because the shared list keeps changing for the rows below.
        node.setLanes(new ArrayList<>(lanes));
    }

    private static int freeLane(@NotNull List<ObjectId> lanes) {
        // Reuses the leftmost free column, or appends a new one at the right edge.
        final int free = lanes.indexOf(null);
        if (free >= 0) {
            return free;
        }
        lanes.add(null);
        return lanes.size() - 1;
    }

    /** The commits HEAD is ahead of its upstream can still be pushed, the older ones on its first-parent line are pushed. */
    private void markPushState(@NotNull Map<ObjectId, CommitChange> byId) {
        final ObjectId headId = refState.getHeadId();
        // Nothing is marked without a status, an upstream remote or a HEAD id.
        if (status == null || status.getRemote() == null || headId == null) {
            return;
        }
        int ahead = status.getAhead();
        // Follows first parents from HEAD while the commits are in the graph: with ahead at 2,
        // HEAD and its first parent are pushable, and the grandparent and everything after it are
        // pushed.
        for (CommitChange node = byId.get(headId); node != null; node = node.getParents().isEmpty() ? null : node.getParents().getFirst()) {
            node.setPushState(ahead > 0 ? PushState.pushable : PushState.pushed);
            ahead--;
        }
    }

    /**
     * Setting descriptions that give the key, the default, the range and a text, and need no
     * restart; the node order defaults to 1, with HEAD and local branches first.
     */
    private static final class SortOrderProp extends @QPropDescI(key = "log.graph.sortOrder", def = ORDER_DATE, min = ORDER_DATE, max = ORDER_TOPOLOGICAL,
        needsRestart = false, desc = "The order of the commits of the Log: 0 by commit date, 1 topological.") SettingsProvider {
    }

    private static final class AncestryOrderProp extends @QPropDescI(key = "log.graph.ancestry", def = ANCESTRY_ALL, min = ANCESTRY_ALL, max = ANCESTRY_FIRST_PARENT,
        needsRestart = false, desc = "Which parents the Log follows: 0 all, 1 only the first parents of merge commits.") SettingsProvider {
    }

    private static final class NodeOrderProp extends @QPropDescI(key = "log.graph.nodeOrder", def = 1, min = NODE_ORDER_NAME, max = 1,
        needsRestart = false, desc = "The order of the branches in the lanes of the Log: 0 by name, 1 HEAD and local branches first.") SettingsProvider {
    }
}
