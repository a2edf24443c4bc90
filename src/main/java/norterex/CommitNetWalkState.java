/*
 * Answers a commit walk's questions from the state the CommitNetBuilder holds. It looks up nodes
 * through nodeLoader in repo, reads children from nodeStore, and derives push states, merge sides,
 * refs and head from the builder's fields. Every node passed in is cast to Commit3, so nodes from
 * another graph type throw ClassCastException.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitNetWalkState implements WalkState {
    private final boolean hasPendingPush;
    @NotNull private final CommitGraphQuery repo;
    @NotNull private final CommitGraphAccess nodeStore;
    @NotNull private final CommitQuery nodeLoader;
    final CommitNetBuilder netBuilder;

    public CommitNetWalkState(CommitNetBuilder builder, @NotNull CommitGraphQuery repo, @NotNull CommitGraphAccess nodeStore, @NotNull CommitQuery nodeLoader) {
        this.netBuilder = builder;
        this.repo = repo;
        this.nodeStore = nodeStore;
        this.nodeLoader = nodeLoader;
        // Computed once here, so remote entries added later are not seen. With none, every push
        // state is unknown.
        hasPendingPush = builder.refState.getRefTable().getRemoteEntries().size() > 0;
    }

    @NotNull
    @Override
    public RepoRefState getRepository() {
        return netBuilder.refState;
    }

    @NotNull
    @Override
    public Set getRootIds() {
        // A read-only view, so later changes to the builder's extraRefs still show through.
        return Collections.unmodifiableSet(netBuilder.extraRefs);
    }

    @Nullable
    @Override
    public CommitGraphNode findNode(@NotNull ObjectId id, boolean errorOnMissing) {
        Commit3 node = nodeLoader.loadNode(id, repo);
        // With errorOnMissing, a missing node fails the assertion; the message names the id and
        // the cache path.
        if (errorOnMissing) {
            Assertions.check(node, () -> "id=" + id.name() + ";nodeCache=" + netBuilder.currentNet.getKey().getPath());
        }
        if (node != null) {
            // A node that is found must be valid.
            Assertions.check(node.isValid());
        }
        return node;
    }

    @Override
    public int getNodeNumber(CommitGraphNode node) {
        return ((Commit3) node).getIndex();
    }

    @Override
    public boolean isFlagged(CommitGraphNode node) {
        Commit3 n3 = (Commit3) node;
        boolean result = n3.isFlagged();
        // A flagged node must not have an index, that is, its index is -1.
        if (result) {
            Assertions.check(n3.getIndex() == -1);
        }
        return result;
    }

    @Nullable
    @Override
    public RefNodeInfo getEntryFor(@NotNull Branch branch) {
        RefAnalysis analysis = netBuilder.nodeInfos.get(branch);
        // A branch without an analysis gives null.
        if (analysis != null) {
            return analysis.info;
        }
        return null;
    }

    @NotNull
    @Override
    public SyncStateProvider getFileStatus() {
        return netBuilder.headState;
    }

    @Override
    public int getChildCount(@NotNull CommitGraphNode node) {
        return nodeStore.countChildren((Commit3) node);
    }

    @Override
    public void visitChildren(@NotNull CommitGraphNode node, @NotNull NodeConsumer consumer) throws GitException {
        // Only the child's key reaches the consumer; the two int arguments are dropped.
        nodeStore.forEachChild((Commit3) node, (ChildRef<Commit3> child, int collector, int traversal) -> consumer.consume(child.getKey()));
    }

    @NotNull
    @Override
    public PushState getPushState(@NotNull CommitGraphNode node) {
        Commit3 n3 = (Commit3) node;
        // Flagged nodes, and every node when there are no remote entries, give unknown. Otherwise
        // the builder's reachability picks pushed or pushable.
        if (hasPendingPush && !n3.isFlagged()) {
            PushState state = netBuilder.reachability.isPushed(n3) ? PushState.pushed : PushState.pushable;
            return state;
        } else {
            return PushState.unknown;
        }
    }

    @Override
    @NotNull
    public MergeSides getState(@NotNull ObjectId id) {
        CommitGraphNode node = findNode(id, false);
        // An id the graph does not hold gives MergeSides.EMPTY rather than an error.
        MergeSides mergeSides = node != null ? getStateOf(node) : MergeSides.EMPTY;
        return mergeSides;
    }

    @Override
    @NotNull
    public MergeSides getStateOf(@NotNull CommitGraphNode node) {
        Commit3 n3 = (Commit3) node;
        // Looks up the prefix cache of the subtree the node belongs to; the cast requires that
        // entry to be a MergeSides.
        return (MergeSides) Assertions.check(netBuilder.prefixCaches.get(netBuilder.subtrees.subtreeOf(n3)));
    }

    @Override
    public ObjectId getRootId() {
        return netBuilder.refState.getHeadId();
    }

    @Nullable
    @Override
    public ObjectId getCommitId(@NotNull Branch branch) {
        return netBuilder.refState.resolveRef(branch);
    }

    @Override
    public void processAll(@NotNull Set roots, @NotNull NodeProcessor consumer) throws GitException {
        netBuilder.currentNet.withGraph(repo -> {
            // A new state bound to the graph that withGraph hands in, with currentNet as node
            // store and currentHead as loader. This way each processed id is answered from that
            // graph and not from this state's repo.
            CommitNetWalkState graph = new CommitNetWalkState(netBuilder, repo, netBuilder.currentNet, netBuilder.currentHead);
            netBuilder.currentNet.walk(roots, (id, state) -> consumer.process(id, graph));
        });
    }

    @Override
    @NotNull
    public CommitComparator getComparator() {
        // The callback tells the comparator whether this state finds a node for the id.
        CommitComparator c = CommitComparator.create(netBuilder.currentNet, id ->
                NodeCache.requireWalkOnlyRoots(findNode(id, false) != null));
        return c;
    }

    @NotNull
    @Override
    public NodeVisitor getVisitor() {
        return netBuilder.flowState.getVisitor();
    }

    @NotNull
    @Override
    public WalkResult getWalkResult() {
        return netBuilder.walkResult;
    }

    @Nullable
    @Override
    public Branch getHeadRef() {
        return netBuilder.flowState.headRef;
    }

    @Override
    public int getSize() {
        // The number of entries of the current net's key, not of repo.
        return netBuilder.currentNet.getKey().getEntryCount();
    }

    @NotNull
    @Override
    public CacheStatistics getOptions() {
        // The statistics come from the graph this state was built on.
        return repo.getStatistics();
    }
}
