/*
 * Exposes a finished walk of the commit graph: node lookups, merge sides, push states and the ref
 * entries of branches. Implementations supply the abstract queries, and most default methods only
 * forward to one of them, so several names reach the same result.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A finished walk of the commit graph: its nodes, their states and the branch infos.
 */
public interface WalkState {
    RepoRefState getRepository();

    @Nullable
    default RefNodeInfo getNodeInfo(@NotNull Branch branch) {
        return getEntryFor(branch);
    }

    /** The merge sides of the commit the branch points to, {@link MergeSides#EMPTY} for a branch without commit. */
    @NotNull
    default MergeSides getMergeSides(@NotNull Branch branch) {
        // Combines two queries, the branch's commit id and then getState of that id; only a null
        // id skips the lookup.
        final ObjectId id = getCommitId(branch);
        return id != null ? getState(id) : MergeSides.EMPTY;
    }

    Set getRootIds();
    CommitGraphNode findNode(@NotNull ObjectId id, boolean errorOnMissing);
    int getNodeNumber(CommitGraphNode node);
    boolean isFlagged(CommitGraphNode node);
    @Nullable RefNodeInfo getEntryFor(@NotNull Branch branch);
    SyncStateProvider getFileStatus();
    int getChildCount(@NotNull CommitGraphNode node);
    void visitChildren(@NotNull CommitGraphNode node, @NotNull NodeConsumer consumer) throws GitException;
    PushState getPushState(@NotNull CommitGraphNode node);
    @NotNull MergeSides getState(@NotNull ObjectId id);
    @NotNull MergeSides getStateOf(@NotNull CommitGraphNode node);
    ObjectId getRootId();
    ObjectId getCommitId(@NotNull Branch branch);
    void processAll(@NotNull Set roots, @NotNull NodeProcessor consumer) throws GitException;
    @NotNull CommitComparator getComparator();
    NodeVisitor getVisitor();
    WalkResult getWalkResult();
    Branch getHeadRef();
    int getSize();
    CacheStatistics getOptions();

    /**
     * getRefState, getRepoRefState and getView all return the same as getRepository.
     */
    default RepoRefState getRefState() {
        return getRepository();
    }

    default RepoRefState getRepoRefState() {
        return getRepository();
    }

    default RepoRefState getView() {
        return getRepository();
    }

    /**
     * parseCommit and lookup both pass the errorOnMissing flag through to findNode unchanged.
     */
    default CommitGraphNode parseCommit(@NotNull ObjectId id, boolean errorOnMissing) {
        return findNode(id, errorOnMissing);
    }

    default CommitGraphNode lookup(@NotNull ObjectId id, boolean errorOnMissing) {
        return findNode(id, errorOnMissing);
    }

    default PushState getStatus(@NotNull CommitGraphNode node) {
        return getPushState(node);
    }

    /**
     * infoFor, getRefInfo and getNodeInfo all return getEntryFor's result, so each may be null
     * just as it is.
     */
    @Nullable
    default RefNodeInfo infoFor(@NotNull Branch branch) {
        return getEntryFor(branch);
    }

    @Nullable
    default RefNodeInfo getRefInfo(@NotNull Branch branch) {
        return getEntryFor(branch);
    }

    /**
     * getSides and the id overload of getMergeSides both return getState for that id.
     */
    @NotNull
    default MergeSides getSides(@NotNull ObjectId id) {
        return getState(id);
    }

    @NotNull
    default MergeSides getMergeSides(@NotNull ObjectId id) {
        return getState(id);
    }

    /**
     * Returns getRootId's id, not a node.
     */
    default ObjectId getHead() {
        return getRootId();
    }

    /**
     * getBranchId and getRefId both return getCommitId, which may give no id for a branch, as
     * getMergeSides(Branch) allows.
     */
    default ObjectId getBranchId(@NotNull Branch branch) {
        return getCommitId(branch);
    }

    default ObjectId getRefId(@NotNull Branch branch) {
        return getCommitId(branch);
    }

    @NotNull
    default CommitComparator getCommitComparator() {
        return getComparator();
    }

    /**
     * Hands its roots and processor to processAll and lets its GitException propagate.
     */
    default void walk(@NotNull Set roots, @NotNull NodeProcessor consumer) throws GitException {
        processAll(roots, consumer);
    }

    /**
     * Returns getChildCount's result for the node.
     */
    default int countParents(@NotNull CommitGraphNode node) {
        return getChildCount(node);
    }

    /**
     * Forwards to visitChildren with the same consumer.
     */
    default void forEachParent(@NotNull CommitGraphNode node, @NotNull NodeConsumer consumer) throws GitException {
        visitChildren(node, consumer);
    }
}
