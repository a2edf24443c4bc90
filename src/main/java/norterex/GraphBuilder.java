/*
 * Assigns branch labels to commits for the log graph. partition walks every commit and, for each
 * selected commit, drains branches from the unselected commits its markers lead to into two
 * per-commit maps. One map is fed through every marked relation; the other only through relations
 * visited with d equal to 0. remainingCommits turns chain entries into rows from one of those
 * maps, optionally attaches tag groups, and reports branches that got no row. loadCommit builds
 * rows the same way against any given map, and build separately drives a full log refresh.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphBuilder {
    private final Set selected;
    private final Database sourceMap;
    private final Database firstMap;
    private final Database secondMap;
    private final PathResolver sink;

    /**
     * Each side copies the unfiltered map, so propagate can remove claimed commits from its own
     * copy without affecting the other side or the source. Unselected commits get no map entry;
     * visiting them marks each reached node against them, in markerFirst for every visit and in
     * markerSecond only when d is 0. A selected commit then gathers branches through the relevant
     * marker, so the two result maps can differ.
     */
    public static GraphBuilder partition(Set selected, Database unfiltered, CacheWalker walker, @Nullable PathResolver sink) throws GitException {
        Database mapFirst = Database.create();
        mapFirst.copyFrom(unfiltered);
        Database mapSecond = Database.create();
        mapSecond.copyFrom(unfiltered);
        Database firstMap = Database.create();
        Database secondMap = Database.create();
        NodeMarker markerFirst = new NodeMarker(walker.closeBlocks());
        NodeMarker markerSecond = new NodeMarker(walker.closeBlocks());
        walker.walk(unfiltered.keys(), (obj, ctx) -> {
            ObjectId key = obj.key();
            if (! selected.contains(key)) {
                ctx.visit(obj, (p, d, idx) -> {
                    markerFirst.mark(p, obj);
                    if (d == 0) {
                        markerSecond.mark(p, obj);
                    }
                    return true;
                });
                return true;
            }
            propagate(selected, mapFirst, firstMap, markerFirst, obj, key);
            propagate(selected, mapSecond, secondMap, markerSecond, obj, key);
            return true;
        });
        return new GraphBuilder(selected, unfiltered, firstMap, secondMap, sink);
    }

    /** Builds the graph of the log from the roots the root manager holds, telling the listener as it grows. */
    public static void build(@NotNull LogGraphRefresher graph, @NotNull LogRootManager roots, @NotNull Set excluded,
                             @NotNull java.util.function.Function<GraphState, GraphOption> graphOptions, @NotNull RefreshMode mode,
                             @NotNull LogViewSelection selection, @NotNull GraphColumns columns, @NotNull ClientEnvironmentFactory environment,
                             @NotNull LogFlags flags, @NotNull LogOptions options, @Nullable GraphHook hook, @NotNull LogListener listener,
                             @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        // The reset flag follows whether the mode is RESET, and the limit argument is
        // Integer.MAX_VALUE.
        final LogRequest request = new LogRequest(LogRequest.DEFAULT, flags, mode == RefreshMode.RESET, Integer.MAX_VALUE);
        // prepareRefresh runs before refresh on the same refresher. Progress messages are
        // forwarded as text only, and the source is dropped.
        graph.prepareRefresh();
        graph.refresh(environment, new LogCommitFilter(null, roots.getAdditionalRoots(), true, excluded, roots, null), request, listener, hook,
                      options, (source, text) -> progress.setText(text), cancelToken);
    }

    public static void loadCommit(@NotNull CommitChange change, @NotNull Database branchMap, @NotNull Map branchIds, @NotNull Map noteKeys, @Nullable Branch defaultBranch, @NotNull RepoRefState refState, @Nullable WalkState walk, PathResolver sink) {
        loadInto(change, branchMap, branchIds, noteKeys, defaultBranch, refState, null, walk, sink);
    }

    /**
     * Builds one row per branch pointing at the commit, in name order. The branch flagged
     * isDefault is held back and appended last, marked current, only when no other branch equals
     * defaultBranch. Example: with branches b, a and a default one and defaultBranch a, the rows
     * are a (current) and b with no default row; with defaultBranch null, the rows are a, b and
     * then the default. Every branch must have an id in branchIds, or the assertion fails.
     */
    public static List buildRows(@NotNull ObjectId commit, @NotNull Database branchMap, @NotNull Map branchIds, @NotNull Map noteKeys, @Nullable Branch defaultBranch, @NotNull RepoRefState refState, @Nullable Set placedBranches, @Nullable WalkState walk, @Nullable PathResolver sink) {
        Set sharedBranches = branchMap.branchesOf(commit);
        List entries = new ArrayList();
        Branch deflt = null;
        boolean isCurrent = false;
        for (Branch branch : (List<Branch>) Lists.sorted(sharedBranches, BranchOrder.BY_NAME)) {
            if (branch.isDefault()) {
                deflt = branch;
            } else {
                ObjectId branchCommit = (ObjectId) Assert.notNull(branchIds.get(branch));
                boolean current = Objects.equals(defaultBranch, branch);
                isCurrent |= current;
                // The signed flag comes from whether the branch's note key is valid.
                entries.add(newNode(branch, branchCommit, commit, current, branch.isRemote(), NoteKey.isValid((NoteKey) noteKeys.get(branch)), refState, walk, sink));
                if (placedBranches != null) {
                    placedBranches.add(branch);
                }
            }
        }
        if (deflt != null && (! isCurrent)) {
            entries.add(newNode(deflt, (ObjectId) Assert.notNull(branchIds.get(deflt)), commit, true, false, false, refState, walk, sink));
            if (placedBranches != null) {
                placedBranches.add(deflt);
            }
        }
        return entries;
    }

    @NotNull
    public static Set remainingCommits(@NotNull NoteRefs refs, @NotNull List chain, @NotNull RepoRefState refState, @NotNull CacheWalker walker, @NotNull TagGrouping tags, @NotNull GraphBuilder builder, boolean prefer_first) throws GitException {
        Set selected = builder.selected;
        Map branchIds = refs.branchIds();
        Database branchMap = builder.sourceMap;
        Map noteKeys = refs.noteKeys();
        Branch defaultBranch = refs.headBranch();
        Set placedSet = new HashSet();
        Database preferredMap = prefer_first ? builder.secondMap : builder.firstMap;
        ((List<CommitChange>) chain).forEach(node -> {
            loadInto(node, preferredMap, branchIds, noteKeys, defaultBranch, refState, placedSet, null, builder.sink);
        });
        // The holder lets the lambda hand the built groups out, since the lambda cannot assign a
        // local variable.
        RefConsumer result = new RefConsumer();
        if (tags.hasPatterns()) {
            Set chainset = branchMap.keys();
            walker.runExclusive(walk -> {
                CommitGraphAccess prop_get = walk.visitor();
                GroupedRefs full = GroupingContext.create(selected, branchMap, tags, TagGroupingOptions.createAllLimited(Integer.MAX_VALUE));
                GroupedRefs unselected = GroupingContext.create(selected, branchMap, tags, TagGroupingOptions.createOlderLimited(Integer.MAX_VALUE));
                walk.walk(chainset, (ob, ctx) -> {
                    // Each commit gets a consumer that, when called, visits outward from that
                    // commit and forwards every reached key with its d and idx to the grouping's
                    // callback.
                    GroupConsumer gc_self = (tagc) -> prop_get.visit(ob, (vz, d, idx) -> {
                        return tagc.consume(vz.key(), d, idx);
                    });
                    ObjectId oid = ob.key();
                    full.add(oid, gc_self);
                    unselected.add(oid, gc_self);
                    return true;
                });
                result.accept(full.build());
            });
            GroupMappings groups = (GroupMappings) result.get();
            for (CommitChange change : (List<CommitChange>) chain) {
                change.setGroups(groups.get(change.key()));
            }
        }
        Set remaining = new HashSet(branchIds.keySet());
        remaining.removeAll(placedSet);
        return remaining;
    }

    private GraphBuilder(Set selected, Database sourceMap, Database firstMap, Database secondMap, @Nullable PathResolver sink) {
        this.selected = selected;
        this.sourceMap = sourceMap;
        this.firstMap = firstMap;
        this.secondMap = secondMap;
        this.sink = sink;
    }

    public Database getSecondMap() {
        return this.secondMap;
    }

    /**
     * Runs breadth-first from head. For every reached node it puts that node's branches under the
     * selected commit, then removes the node from the source copy so a later selected commit
     * cannot draw the same branches again. The marker decides which nodes come next, and reaching
     * another selected commit fails the assertion.
     */
    private static void propagate(Set selected, Database srcmap, Database dstmap, NodeMarker marker, Commit3 head, ObjectId commit) {
        LinkedList bfs = new LinkedList();
        bfs.add(head);
        while (bfs.size() > 0) {
            Commit3 node = (Commit3) bfs.removeFirst();
            ObjectId key = node.key();
            dstmap.put(commit, srcmap.branchesOf(key));
            srcmap.remove(key);
            marker.expand(node, (Consumer<Commit3>) p -> {
                Assert.check(! selected.contains(p.key()));
                bfs.add(p);
            });
            // finish runs only after the node's successors have been queued.
            marker.finish(node);
        }
    }

    private static void loadInto(@NotNull CommitChange change, @NotNull Database branchMap, @NotNull Map branchIds, @NotNull Map noteKeys, @Nullable Branch defaultBranch, @NotNull RepoRefState refState, @Nullable Set placedBranches, @Nullable WalkState walk, @Nullable PathResolver sink) {
        // A change without a commit id, or whose commit has no branches in the map, gets an empty
        // list, so its entries are always set.
        ObjectId commit = change.commitId();
        if (commit == null) {
            change.setEntries(Collections.emptyList());
            return;
        }
        Set db_branches = branchMap.branchesOf(commit);
        if (db_branches.isEmpty()) {
            change.setEntries(Collections.emptyList());
            return;
        }
        change.setEntries(buildRows(commit, branchMap, branchIds, noteKeys, defaultBranch, refState, placedBranches, walk, sink));
    }

    @NotNull
    private static CommitEntry newNode(Branch branch, ObjectId commit, @Nullable ObjectId firstParent, boolean current, boolean remote, boolean signed, @NotNull RepoRefState refState, @Nullable WalkState walk, @Nullable PathResolver sink) {
        // The upstream comes from the ref state. Walk info, when present, must agree with that
        // upstream and supplies the ahead and behind counts, which stay null without a walk. A
        // work state is attached only when the branch has a worktree. The signature type is null
        // for branches without signature support and otherwise signed or plain.
        Branch upstream = refState.resolveSymbolic(branch);
        RefNodeInfo info = walk != null ? walk.infoFor(branch) : null;
        Assert.check((info == null) || Objects.equals(upstream, info.upstream()));
        Integer ahead = info != null ? Integer.valueOf(info.ahead()) : null;
        Integer behind = info != null ? Integer.valueOf(info.behind()) : null;
        Badge worktree = Worktree.locateBranch(branch, refState.getAuxState());
        CommitWorkState state = worktree != null ? new CommitWorkState(worktree, sink) : null;
        return new CommitEntry(branch, commit, firstParent, current, remote, branch.supportsSignatures() ? (signed ? SignatureType.signed : SignatureType.plain) : null, upstream, ahead, behind, state);
    }

}
