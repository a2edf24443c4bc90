/*
 * Holds what a log graph was built from: the repository model, the ref state, the root and limit
 * commits, the query and the display modes. These are fixed at construction, except model. There
 * are also mutable fields for the graph, the pending log and the completion flag, which this class
 * never writes after construction. It answers the CommitId and CleanSelection queries from the ref
 * state and returns itself as the revision. Its HeadTracker remembers the HEAD at construction,
 * and it reports a WorkingTreeChange once a later update reads a different HEAD.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of a log that {@link LogGraphRefresher} loads and refreshes: the repository model and refs it
 * was built for, the pending log request and the graph built so far.
 */
final class RefreshState extends CommitId implements CleanSelection {
    /**
     * The only input field that is not final; getModel reads it under this object's monitor.
     */
    @NotNull
    Model model;
    @NotNull
    final ContextRef configuration;
    @Nullable
    final ObjectId rootCommit;
    @Nullable
    final ObjectId limitCommit;
    @Nullable
    final ObjectId customRootCommit;
    @NotNull
    final RepoRefState refState;
    @NotNull
    final BranchQuery branchQuery;
    @NotNull
    final CacheTimeout cacheTimeout;
    @Nullable
    final Object graphContext;
    @NotNull
    final SortMode sortMode;
    @NotNull
    final AncestryMode ancestryMode;
    final boolean fullRefresh;
    @NotNull
    final LogQuery query;
    @NotNull
    final RevisionSource logSource;
    @Nullable
    final BranchPrefixes prefixes;
    @NotNull
    final TagGrouping tagGrouping;
    final HeadTracker stateTracker;

    /**
     * This field and the ones below are not set in the constructor, so they start as null or false
     * until users of this state assign them.
     */
    OverlapInput graph;
    PendingLog currentPending;
    GraphState trackingInfo;
    boolean complete;
    @Nullable
    HeadMarker commitMarker;

    RefreshState(@NotNull Model model, @NotNull ContextRef configuration, @Nullable ObjectId rootCommit,
                 @Nullable ObjectId limitCommit, @Nullable ObjectId customRootCommit, @NotNull RepoRefState refState,
                 @NotNull BranchQuery branchQuery, @NotNull CacheTimeout cacheTimeout, @Nullable Object graphMode,
                 @NotNull SortMode sortMode, @NotNull AncestryMode ancestryMode, boolean fullRefresh,
                 @NotNull LogQuery query, @NotNull RevisionSource logSource, @Nullable BranchPrefixes prefixes,
                 @NotNull TagGrouping tagGrouping) {
        this.model = model;
        this.configuration = configuration;
        this.rootCommit = rootCommit;
        this.limitCommit = limitCommit;
        this.customRootCommit = customRootCommit;
        this.refState = refState;
        this.branchQuery = branchQuery;
        this.cacheTimeout = cacheTimeout;
        this.graphContext = graphMode;
        this.sortMode = sortMode;
        this.ancestryMode = ancestryMode;
        this.fullRefresh = fullRefresh;
        this.query = query;
        this.logSource = logSource;
        this.prefixes = prefixes;
        this.tagGrouping = tagGrouping;
        // Seeded with the ref state's HEAD, so getWorkingTreeChange returns null until update
        // reads a different HEAD.
        stateTracker = new HeadTracker(refState.getHeadId());
    }

    @NotNull
    @Override
    public synchronized Model getModel() {
        return model;
    }

    @NotNull
    public RepoRefState getRefState() {
        return refState;
    }

    @Nullable
    @Override
    public ObjectId getHeadId() {
        return refState.getHeadId();
    }

    @NotNull
    @Override
    public Map<Branch, ObjectId> getBranchHeads() {
        // Builds a new map on each call; refs whose objectIdOf is null are left out rather than
        // mapped to null.
        Map<Branch, ObjectId> heads = new HashMap<>();
        for (Branch ref : (Iterable<Branch>) refState.getRefNames()) {
            ObjectId id = refState.objectIdOf(ref);
            if (id != null) {
                heads.put(ref, id);
            }
        }
        return heads;
    }

    @NotNull
    @Override
    public CleanSelection getRevision() {
        // The state itself serves as the revision, so revision queries see the same ref state.
        return this;
    }

    @Nullable
    @Override
    public ObjectId getBranchHead() {
        // When the ref state names a head ref, that ref's id is returned; when it names none, the
        // code falls back to getHeadId.
        final Branch head = refState.getHeadRef();
        return head != null ? refState.objectIdOf(head) : getHeadId();
    }

    @Nullable
    @Override
    public ObjectId getExtraRoot() {
        return customRootCommit;
    }

    @Nullable
    @Override
    public BranchPrefixes getPrefixes() {
        return prefixes;
    }

    @NotNull
    HeadTracker nodeCache() {
        return stateTracker;
    }

    /** Follows the HEAD commit of the working tree from the one this state was built for. */
    static final class HeadTracker {
        @Nullable
        private final ObjectId initialHead;
        @Nullable
        private ObjectId currentHead;

        HeadTracker(@Nullable ObjectId initialHead) {
            this.initialHead = initialHead;
            currentHead = initialHead;
        }

        /**
         * Re-reads the refs from the repository on each call; it is synchronized together with
         * getWorkingTreeChange, so the comparison sees a whole assignment.
         */
        synchronized void update(@NotNull PooledRepository repository) throws GitException {
            currentHead = RepoRefState.read(repository.getRepository(), false).getHeadId();
        }

        @Nullable
        synchronized WorkingTreeChange getWorkingTreeChange() {
            // For example, initial A and current B give WorkingTreeChange(A, B), while equal ids,
            // or both null, give null.
            return Objects.equals(initialHead, currentHead) ? null : new WorkingTreeChange(initialHead, currentHead);
        }
    }
}
