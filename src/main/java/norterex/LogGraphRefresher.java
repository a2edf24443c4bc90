/*
 * Builds and refreshes the commit-log graph for one repository. Each refresh builds a RefreshState
 * snapshot (model, refs, branch query, log source, placeholder graph) in createState, attaches a
 * PendingLog saying what to load, and hands it to refreshGraph. refreshGraph copies what it needs
 * out of the state, fills the commit net, builds the graph with CommitGraphEngine, logs timings
 * and stores the result back into the state. Graph-building tasks are serialized through
 * runExclusive on nodeCacheLock. currentState is guarded by this object's monitor and each
 * RefreshState by its own; wherever both are held, this is locked first. prepareRefresh must
 * precede refresh, and logRun drops any PendingLog stamped with an older generation.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogGraphRefresher
{
    /**
     * Label put on the progress handle when a refresh starts, before any graph work.
     */
    public static final String LOADING = Translations.translate("Loading");

    /**
     * Package-visible logger for initialization, lock waiting, total refresh time and state or
     * graph swaps.
     */
    static final Logger cacheLog = LoggerFactory.getLogger("norterex.log.graph.cache");

    /**
     * Used only by traceRefresh; at trace level each message carries a stack trace of the caller.
     */
    private static final Logger refreshInvocationLog = LoggerFactory.getLogger("norterex.log.refreshInvocation");

    /**
     * Receives the per-refresh timing breakdown assembled at the end of refreshGraph.
     */
    private static final Logger statisticsLog = LoggerFactory.getLogger("norterex.statistics.log.graph");

    /**
     * Read once when the class loads. When true, isLogOnlyHead is false and effectiveLimit returns
     * Integer.MAX_VALUE, even for a limited configuration.
     */
    private static final boolean
        forceEntireRepository = LicenseSettings.getBoolean("debug.log.forceEntireRepository", false);

    private final RepoRef repository;

    private final ContextRef configuration;
    /**
     * Optional commit passed to create as limitRef; null means none. Each createState resolves it
     * again into the state's custom root.
     */
    private final ObjectId rootCommit;

    /**
     * When this is anything other than SyncMode.DEFAULT, createState ignores the request's sort
     * mode and uses SortMode.DEFAULT.
     */
    private final SyncMode fetchMode;

    /**
     * Serializes refresh and logRun bodies so only one graph build uses nodeCache at a time.
     * Because it is reentrant, a task running under it could call runExclusive again without
     * deadlock.
     */
    private final ReentrantLock nodeCacheLock = new ReentrantLock();

    /**
     * Called from createState only when the configuration is limited; unlimited configurations
     * update the commit net directly instead.
     */
    private final CommitNetProvider cacheUpdater;

    /**
     * Given to the graph builder unless the repository handle is read-only, in which case
     * SelectionPolicy.DEFAULT is used.
     */
    private final SelectionPolicy selectionPolicy;

    /**
     * Commit-net builder created in the constructor and shared by every state of this instance. In
     * refreshGraph a parameter with the same name shadows it, so the code there reaches it through
     * this.nodeCache.
     */
    private final CommitNetBuilder nodeCache;

    /**
     * Passed unchanged to CommitGraphEngine.create on every graph build.
     */
    @NotNull
    private final PathResolver treeSource;

    /**
     * Process-wide holder taken from TrackingStateHolder.getInstance(); fed to the engine and to
     * each TrackingContext.
     */
    private final TrackingStateHolder trackingState;

    /**
     * Copied from activeInThisVM. It reaches BranchQuery.create and createGraph, and is separate
     * from the per-request refresh.isFullRefresh().
     */
    private final boolean fullRefresh;

    /**
     * Bumped by prepareRefresh and stamped into every PendingLog. logRun ignores a pending whose
     * stamp is lower: one built at 3 is dropped once a prepareRefresh has raised the counter to 4.
     */
    private final AtomicInteger generation = new AtomicInteger();

    /**
     * Counts prepareRefresh calls not yet matched by refresh; refresh asserts the count never
     * drops below zero, so every refresh needs a prior prepareRefresh.
     */
    private final AtomicInteger pendingRefreshes = new AtomicInteger();

    /**
     * Receives the same timing line as statisticsLog, prefixed with the total duration.
     */
    private final StatSink statSink;

    /**
     * Snapshot that readers see. Assigned in create and swapped at the end of refresh; read and
     * written under this object's monitor.
     */
    RefreshState currentState;

    /**
     * Static helper, independent of any instance: builds a revision source from the pooled
     * repository's directory and the given configuration.
     */
    public static RevisionSource openLogSource(ContextRef configuration,
                                          PooledRepository repository)
        throws RepositoryException
    {
        return LogSourceFactory.create(
            repository.getDirectory(),
            configuration);
    }

    /**
     * Constructs the refresher and builds its first state with refreshCache set to true, which
     * reaches cacheUpdater for limited configurations. currentState is assigned before the
     * optional availability check. When initialCreation is set, a repository whose state kind is
     * neither NORMAL nor DETACHED makes this throw GitException. No PendingLog is attached here,
     * so the first graph is the placeholder made in createState.
     */
    public static LogGraphRefresher create(@NotNull RepoRef repository,
                                           boolean activeInThisVM,
                                           @NotNull SyncMode fetchMode,
                                           @NotNull CommitNetProvider cacheUpdater,
                                           @NotNull ContextRef configuration,
                                           @Nullable ObjectId limitRef,
                                           boolean initialCreation,
                                           @NotNull GitRepository client,
                                           @NotNull LogRequest refresh,
                                           @NotNull SelectionPolicy selectionPolicy,
                                           @NotNull StatSink statSink,
                                           @NotNull Updater updater,
                                           @NotNull PathResolver treeSource,
                                           @NotNull CancelToken cancelToken)
        throws GitException
    {
        if (cacheLog.isDebugEnabled())
        {
            cacheLog.debug("Initialize");
        }

        LogGraphRefresher result = new LogGraphRefresher(
            repository,
            configuration,
            limitRef,
            fetchMode,
            activeInThisVM,
            cacheUpdater,
            selectionPolicy,
            statSink,
            updater,
            treeSource);
        RefreshState initial = result.createState(
            true,
            client.openHandle(),
            client,
            refresh,
            cancelToken);
        result.currentState = initial;

        if (initialCreation)
        {
            // The check reads the model under the state's monitor, like every other reader of
            // state fields.
            synchronized (initial)
            {
                checkLogAvailable(initial.model);
            }
        }

        return result;
    }

    /**
     * True only for the NORMAL and DETACHED state kinds; every other kind makes checkLogAvailable
     * throw.
     */
    public static boolean isRepositoryReady(@NotNull Model model)
    {
        RepoStateKind state = model.getStateKind();
        return state == RepoStateKind.NORMAL || state == RepoStateKind.DETACHED;
    }

    /**
     * Does nothing unless debug logging is on. With trace also on, a fresh Exception is attached
     * so the log shows which call path asked for the refresh.
     */
    public static void traceRefresh(String reason)
    {
        if (refreshInvocationLog.isDebugEnabled())
        {
            if (refreshInvocationLog.isTraceEnabled())
            {
                refreshInvocationLog.debug(reason, new Exception());
            }
            else
            {
                refreshInvocationLog.debug(reason);
            }
        }
    }

    /**
     * Only stores its arguments and creates the commit-net builder from the updater; no repository
     * access happens until createState.
     */
    private LogGraphRefresher(@NotNull RepoRef repository,
                              @NotNull ContextRef configuration,
                              @Nullable ObjectId limitRef,
                              @NotNull SyncMode fetchMode,
                              boolean activeInThisVM,
                              @NotNull CommitNetProvider cacheUpdater,
                              @NotNull SelectionPolicy selectionPolicy,
                              @NotNull StatSink statSink,
                              @NotNull Updater updater,
                              @NotNull PathResolver treeSource)
    {
        this.repository = repository;
        this.configuration = configuration;
        rootCommit = limitRef;
        this.fetchMode = fetchMode;
        this.cacheUpdater = cacheUpdater;
        this.selectionPolicy = selectionPolicy;
        this.statSink = statSink;
        nodeCache = new CommitNetBuilder(updater);
        this.treeSource = treeSource;
        trackingState = TrackingStateHolder.getInstance();
        fullRefresh = activeInThisVM;
    }

    @NotNull
    public RepoRef getRepository()
    {
        return repository;
    }

    /**
     * Returns the current state object itself, cast to CommitId, after asserting that a state has
     * been set.
     */
    @NotNull
    public synchronized CommitId getCurrentLog()
    {
        return (CommitId) Assertions.notNull(currentState);
    }

    /**
     * Takes this, then the state, to read a consistent graph. Until refreshGraph stores a built
     * graph, this is the placeholder created in createState.
     */
    @NotNull
    public synchronized OverlapInput getGraph()
    {
        RefreshState state = Assertions.notNull(currentState);
        synchronized (state)
        {
            return state.graph;
        }
    }

    @NotNull
    public ContextRef getConfiguration()
    {
        return configuration;
    }

    @NotNull
    public SyncMode getFetchMode()
    {
        return fetchMode;
    }

    public boolean isFullRefresh()
    {
        return fullRefresh;
    }

    /** Whether the log is limited to what HEAD reaches within the configured path, rather than the entire repository. */
    public boolean isLogOnlyHead()
    {
        // Uses the same condition as effectiveLimit, so a log limited to HEAD is also the
        // depth-bounded one.
        return configuration.isLimited() && !forceEntireRepository;
    }

    public CommitNetBuilder getNetBuilder()
    {
        return nodeCache;
    }

    /**
     * Must be called before each refresh. Raising the generation makes every PendingLog built
     * earlier obsolete, so logRun will skip it.
     */
    public void prepareRefresh()
    {
        traceRefresh("refreshPrepare");

        generation.incrementAndGet();
        pendingRefreshes.incrementAndGet();
    }

    /**
     * Under the exclusive lock: opens a fresh client, builds a new state, collects refs and
     * invalidated ids, builds a PendingLog and the graph into the new state, then swaps it into
     * currentState. If anything throws, currentState keeps the old state. A cancelled build skips
     * storeGraph, yet the swap still runs, leaving the placeholder graph current.
     */
    public void refresh(@NotNull ClientEnvironmentFactory factory,
                        @NotNull RefUpdateSource refs,
                        @NotNull LogRequest refresh,
                        @NotNull LogListener ui,
                        @Nullable GraphHook callback,
                        @NotNull LogOptions options,
                        @NotNull ProgressHandle tracker,
                        @NotNull CancelToken cancelToken)
        throws GitException
    {
        traceRefresh("refreshRun");

        // Pairs this call with an earlier prepareRefresh; an extra refresh would push the counter
        // below zero and fail the check.
        Assertions.check(pendingRefreshes.decrementAndGet() >= 0);

        runExclusive(() ->
                     {
                         tracker.setText(this, LOADING);

                         RefreshState newState;
                         // The client is closed when the graph build finishes; the swap into
                         // currentState happens after that.
                         try (GitRepository client = factory.createClientEnvironment(repository))
                         {
                             long start = Clock.now();
                             // This local handle shadows the repository field; the timing message
                             // further down uses this.repository to name the field.
                             PooledRepository repository = client.openHandle();
                             Stopwatch watch = new Stopwatch();

                             newState = createState(
                                 false,
                                 repository,
                                 client,
                                 refresh,
                                 cancelToken);

                             LogRefs allRefs = refs.getRefs(newState);
                             // Copied into a new set so the working-tree certificate can be added
                             // without changing the collection the refs source returned.
                             Set<ObjectId> invalidatedNodes = new HashSet<>(refs.getInvalidatedIds());

                             Set<ObjectId> updatedNodes;
                             // Incremental refreshes compare the new refs with the graph of the
                             // state being replaced; both monitors are taken, this first, to read
                             // it consistently.
                             synchronized (this)
                             {
                                 synchronized (currentState)
                                 {
                                     // A non-incremental refresh passes an empty set, so no nodes
                                     // of the old graph are carried in as updated.
                                     updatedNodes =
                                         refs.isIncremental()
                                             ? collectUpdatedNodes(
                                             currentState,
                                             allRefs,
                                             invalidatedNodes)
                                             : Collections.emptySet();
                                 }
                             }

                             // Only when the change records both an old and a new head is
                             // CommitCertifier asked, and only a non-null result is added to the
                             // invalidated ids.
                             WorkingTreeChange wtChange = newState.nodeCache().getWorkingTreeChange();
                             if (wtChange != null)
                             {
                                 ObjectId ono = wtChange.getOldHead();
                                 ObjectId nno = wtChange.getNewHead();
                                 if (ono != null && nno != null)
                                 {
                                     ObjectId certificate = CommitCertifier.resolve(
                                         nno,
                                         ono,
                                         repository.getDirectory(),
                                         cancelToken);
                                     if (certificate != null)
                                     {
                                         invalidatedNodes.add(certificate);
                                     }
                                 }
                             }

                             // Here the sort mode comes from the refs source for the new state,
                             // whereas prepareLog takes it from the request.
                             SortMode sortMode = refs.getSortMode(newState);
                             newState.currentPending =
                                 new PendingLog(
                                     allRefs,
                                     invalidatedNodes,
                                     new HashSet<>(refs.getHintIds()),
                                     updatedNodes,
                                     options,
                                     refresh.getAncestryMode(),
                                     sortMode,
                                     refresh.isFullRefresh(),
                                     refresh.getCacheTimeout(),
                                     effectiveLimit(1000),
                                     generation.get());

                             // refreshGraph's first lap, taken after it has read the state, is
                             // reported as the state time in the statistics line.
                             watch.mark();
                             RepositoryKey repositoryKey = CacheRegistry.keyOf(repository.getRepository());
                             refreshGraph(
                                 newState,
                                 repository,
                                 CacheRegistry.getInstance().getNodeCache(repositoryKey),
                                 CacheRegistry.getInstance().getSubtreeCache(repositoryKey),
                                 ui,
                                 callback,
                                 tracker,
                                 cancelToken,
                                 watch);

                             // Measured from before createState, so this covers state creation,
                             // ref collection and the graph build.
                             long duration = Clock.now() - start;
                             cacheLog.info(
                                 "Refreshing log for " + this.repository +
                                     " took " + duration + "ms.");
                         }

                         // The new state becomes visible to getGraph and the other readers only
                         // here, after refreshGraph has stored its graph in it.
                         synchronized (this)
                         {
                             cacheLog.debug(
                                 () ->
                                     "Updating current state for " + repository +
                                         " to " + newState.model + DebugStrings.identity(currentState));
                             currentState = newState;
                         }
                     });
    }

    /**
     * Builds the PendingLog that logRun would run, using the current state's graph to collect
     * updated nodes. Returns null when PendingLog.isEquivalent judges it the same as the state's
     * current pending, so the caller can skip logRun. The hints serve both as hint ids and, via
     * collectUpdatedNodes, as the source of updated nodes. The request supplies the sort mode, and
     * the caller supplies the limit, which effectiveLimit may widen to Integer.MAX_VALUE.
     */
    @Nullable
    public PendingLog prepareLog(@NotNull LogRefs allRefs,
                                 @NotNull Collection<ObjectId> invalidatedNodes,
                                 @NotNull Set<ObjectId> updatedNodeHints,
                                 @NotNull LogOptions options,
                                 @NotNull LogRequest refresh,
                                 int limit)
    {
        traceRefresh("logPrepare");

        PendingLog previousPending;
        Set<ObjectId> updatedNodes;

        synchronized (this)
        {
            synchronized (currentState)
            {
                // The previous pending is read in the same locked block as the graph, so the
                // equivalence check compares against the state that was examined.
                previousPending = currentState.currentPending;
                updatedNodes = collectUpdatedNodes(
                    currentState,
                    allRefs,
                    updatedNodeHints);
            }
        }
        CacheTimeout cacheTimeout = refresh.getCacheTimeout();

        PendingLog pending =
            new PendingLog(
                allRefs,
                new HashSet<>(invalidatedNodes),
                new HashSet<>(updatedNodeHints),
                updatedNodes,
                options,
                refresh.getAncestryMode(),
                refresh.getSortMode(),
                refresh.isFullRefresh(),
                cacheTimeout,
                effectiveLimit(limit),
                generation.get());

        if (PendingLog.isEquivalent(previousPending, pending))
        {
            return null;
        }

        return pending;
    }

    /**
     * Replaces the model inside the current state instead of building a new state; later
     * refreshGraph calls on that state use the updated model.
     */
    public synchronized Model updateRepositoryState(@NotNull PooledRepository repository)
        throws GitException
    {
        synchronized (currentState)
        {
            currentState.model = Model.update(
                currentState.model,
                repository);
            return currentState.model;
        }
    }

    /**
     * Rebuilds the graph of the existing current state for the given pending, without creating a
     * new state. The generation check runs before waiting for the lock. Inside the lock the
     * pending is installed as the state's current pending, so a later prepareLog compares against
     * it. No callback or stopwatch is passed, so the state time is left out of the statistics
     * line.
     */
    public void logRun(@NotNull PendingLog pending,
                       @NotNull LogListener ui,
                       @NotNull ClientEnvironmentFactory factory,
                       ProgressHandle tracker,
                       CancelToken cancelToken)
        throws GitException
    {
        traceRefresh("logRun");

        if (pending.getGeneration() < generation.get())
        {
            cacheLog.warn("Ignoring obsolete log for " + repository);
            return;
        }

        runExclusive(() ->
                     {
                         RefreshState state;
                         Model model;
                         synchronized (this)
                         {
                             state = Assertions.notNull(currentState);

                             synchronized (currentState)
                             {
                                 model = state.model;
                                 state.currentPending = pending;
                             }
                         }

                         // The client environment is built from the state's model, not from the
                         // repository reference.
                         try (
                             GitRepository repository =
                                 factory.createClientEnvironment(model))
                         {
                             PooledRepository handle = repository.openHandle();
                             RepositoryKey repositoryKey = CacheRegistry.keyOf(handle.getRepository());
                             refreshGraph(
                                 state,
                                 handle,
                                 CacheRegistry.getInstance().getNodeCache(repositoryKey),
                                 CacheRegistry.getInstance().getSubtreeCache(repositoryKey),
                                 ui,
                                 null,
                                 tracker,
                                 cancelToken,
                                 null);
                         }
                     });
    }

    /**
     * Example: a limited configuration with the debug flag off turns 1000 into 1000; otherwise any
     * value becomes Integer.MAX_VALUE.
     */
    private int effectiveLimit(int refresh)
    {
        return configuration.isLimited() && !forceEntireRepository
            ? refresh
            : Integer.MAX_VALUE;
    }

    /**
     * Tries the lock first so that only a task that has to wait is logged, then blocks. The unlock
     * in finally releases the lock even when the task throws.
     */
    private void runExclusive(ExclusiveTask run)
        throws GitException
    {
        if (!nodeCacheLock.tryLock())
        {
            cacheLog.info(
                "Waiting for NodeCache-task to complete at " +
                    repository.getPath());
            nodeCacheLock.lock();
        }

        try
        {
            run.run();
        }
        finally
        {
            nodeCacheLock.unlock();
        }
    }

    /**
     * Copies everything it needs from the state inside one synchronized block, then builds without
     * holding the state's monitor; storeGraph retakes it to publish the result. The state's
     * currentPending must already be set by refresh or logRun. When the pending has no refs, an
     * empty placeholder graph is stored and nothing is built.
     */
    private
    void refreshGraph(@NotNull RefreshState state,
                      @NotNull PooledRepository repository,
                      NodeCache nodeCache,
                      SubtreeCache subtreeCache,
                      LogListener ui,
                      @Nullable GraphHook callback,
                      ProgressHandle tracker,
                      CancelToken cancelToken,
                      @Nullable Stopwatch watch)
        throws GitException
    {
        AtomicBoolean hasNewGraphNodes = new AtomicBoolean();

        RevisionSource source;
        GraphUpdater updater;
        LogRefs allRefs;
        Set<ObjectId> refIds;
        Set<ObjectId> knownNodes;
        Set<Branch> branches;
        Set<ObjectId> invalidatedNodes;
        BranchPrefixes prefixes;
        TagGrouping tagGrouping;
        ObjectId rootCommit;
        Model model;
        RepoRefState refState;
        Branch activeBranch;
        CacheTimeout cacheTimeout;
        SortMode sortMode;
        AncestryMode ancestryMode;
        synchronized (state)
        {
            PendingLog pending = state.currentPending;

            allRefs = pending.getRefs();
            Set<ObjectId> preselected = pending.getPreselectedIds();
            Set<ObjectId> queryRoots = new HashSet<>(pending.getQueryRoots());

            // The placeholder is stored with complete set to false, an empty graph state and no
            // head marker, replacing any earlier graph.
            if (allRefs == null)
            {
                storeGraph(
                    state,
                    OverlapInput.create(state.model),
                    false,
                    buildEmptyGraph(state.model, state.refState, state.prefixes, state.tagGrouping),
                    null);
                return;
            }

            source = state.logSource;

            // Each preselected id that the log source resolves adds its target's parent ids to the
            // query roots; ids it does not resolve add nothing.
            for (ObjectId selected : preselected)
            {
                NamedRevision ref = source.getRevision(selected);
                if (ref != null)
                {
                    queryRoots.addAll(ref.getTarget().getParentIds());
                }
            }
            // The range the updater walks combines the query roots with the preselected ids,
            // bounded by the pending's depth limit.
            AndCommitLimit range =
                new AndCommitLimit(
                    new CommitSet(queryRoots),
                    new CommitSetLimit(
                        new CommitSet(preselected),
                        new DepthLimit(pending.getLimit())));
            // The engine flags hasNewGraphNodes when the walk meets new nodes; that flag is later
            // stored as the state's complete value.
            updater = new GraphUpdater(CommitGraphEngine.trackNewNodes(hasNewGraphNodes), range);

            // Preselected ids count as refs for the commit net and the engine even when no named
            // ref points at them.
            refIds = Lists.union(
                allRefs.getRefIds(),
                preselected);
            knownNodes = allRefs.getKnownIds();
            branches = new HashSet<>(allRefs.getBranches());
            invalidatedNodes = new HashSet<>(pending.getInvalidatedIds());

            prefixes = state.prefixes;
            tagGrouping = state.tagGrouping;
            rootCommit = state.rootCommit;
            model = state.model;
            refState = state.refState;
            activeBranch = state.branchQuery.getBranch();
            cacheTimeout = pending.getCacheTimeout();
            sortMode = pending.getSortMode();
            ancestryMode = pending.getAncestryMode();
        }

        long stateDelta;
        // logRun passes no stopwatch, so a new one is started and a stateDelta of -1 keeps the
        // state entry out of the statistics line.
        if (watch == null)
        {
            watch = new Stopwatch();
            stateDelta = -1;
        }
        else
        {
            stateDelta = watch.lap();
        }
        // Effectively final copy so the net callback below can keep lapping the same stopwatch.
        Stopwatch finalWatch = watch;

        Set<ObjectId> selectedSet = state.query.getSelectedIds();
        CacheWalker cache = this.nodeCache.newNet(
            nodeCache,
            CommitQuery.forIds(selectedSet));
        // roots that no ref reaches (e.g. pull request heads) are read into the commit net too
        BooleanFlag missingRoot = new BooleanFlag();
        // The read only records whether any ref id is missing from the net; the update runs after
        // the read returns, and it loads all ref ids, not just the missing one.
        cache.read(view -> missingRoot.set(refIds.stream().anyMatch(id -> view.lookup(id) == null)));
        if (missingRoot.get())
        {
            this.nodeCache.update(state.refState, refIds, false, cache, repository::getRepository, subtreeCache, ProcessingListener.NOOP, ProgressReporter.NONE);
        }

        // Pairs the pending's sort and ancestry modes with the engine's configured order values.
        RefFlags nodeFlags = new RefFlags(
            sortMode,
            CommitGraphEngine.SORT_ORDER.getValue(),
            ancestryMode,
            CommitGraphEngine.ANCESTRY_ORDER.getValue());
        // HEAD counts as included when the refs list HEAD itself or the branch HEAD currently
        // points to.
        boolean head = isHeadIncluded(
            new LogRefs(refIds, knownNodes, branches),
            state);
        // Progress text from the engine and the commit-net work is shown on the same tracker as
        // the loading label.
        ProgressReporter reporter = message -> tracker.setText(this, message);
        CommitGraphEngine builder =
            CommitGraphEngine.create(
                new LogRefs(refIds, knownNodes, branches),
                state.branchQuery,
                cacheTimeout,
                treeSource,
                state.refState,
                model.getStatus(),
                trackingState,
                repository.getDirectory(),
                head,
                cache,
                subtreeCache,
                this.nodeCache,
                state.currentPending.isFullRefresh(),
                reporter,
                ui instanceof GraphListener listener ? listener : null);
        // The callback runs with the builder's net; its walk state feeds both createGraph and the
        // engine build. The returned null is not used.
        this.nodeCache.runWithNet(
            updateCallback ->
            {
                TrackingContext trackingContext = new TrackingContext(
                    trackingState,
                    repository.getGitDir());
                Branch currentBranch = state.refState.getHeadRef();
                // A head marker exists only when HEAD is on a branch; a detached HEAD stores null.
                HeadMarker markerNode = currentBranch != null
                    ? HeadMarker.create(
                    currentBranch,
                    LogGraphRefresher.this.nodeCache)
                    : null;
                // Laps are taken in order: tracking-context setup, then graph state creation, then
                // the build itself. The engine reports its own sub-times separately.
                long trackingDelta =
                    finalWatch.lap();
                GraphState graphState = createGraph(
                    trackingContext,
                    refState,
                    fullRefresh,
                    invalidatedNodes,
                    prefixes,
                    tagGrouping,
                    activeBranch,
                    rootCommit,
                    model,
                    source,
                    updateCallback);
                long writerDelta =
                    finalWatch.lap();
                Sorter nodeFilter = createNodeFilter(state.prefixes);
                // A read-only handle always uses the default selection policy instead of the
                // configured one.
                SelectionPolicy topologicalRange =
                    repository.isReadOnly()
                        ? SelectionPolicy.DEFAULT
                        : selectionPolicy;
                OverlapInput graph = builder.build(model, state.graphContext, updater, null, nodeFlags, updateCallback,
                                                   new RefObserver(model, repository, callback), state.query,
                                                   topologicalRange, nodeFilter,
                                                   new GraphCallback(this, ui, state, cancelToken, hasNewGraphNodes, graphState, markerNode, model),
                                                   reporter, cancelToken);
                finalWatch.lap();
                long logDelta =
                    builder.getLogTime();
                long workingTreeDelta =
                    builder.getWorkingTreeTime();
                long duration =
                    finalWatch.total();
                long nodeCacheDelta =
                    builder.getNodeCacheTime();
                long commitNetDelta =
                    builder.getCommitNetTime();
                StringBuilder message = new StringBuilder();
                message.append("log refresh for ").
                    append(model.getPath()).append(": ");
                // Each part is appended only when it was measured (state) or is positive, e.g.
                // "12ms state, 40ms log, 1500 nodes".
                if (stateDelta >= 0)
                {
                    message.append(stateDelta).append("ms state, ");
                }
                if (nodeCacheDelta > 0)
                {
                    message.append(nodeCacheDelta).append(
                        "ms node cache, ");
                }
                if (commitNetDelta > 0)
                {
                    message.append(commitNetDelta).append("ms commit net, ");
                }
                if (logDelta > 0)
                {
                    message.append(logDelta).append("ms log, ");
                }
                if (workingTreeDelta > 0)
                {
                    message.append(workingTreeDelta).append("ms WT, ");
                }
                if (trackingDelta > 0)
                {
                    message.append(trackingDelta).
                        append("ms tracking state, ");
                }
                if (writerDelta > 0)
                {
                    message.append(writerDelta).append("ms branch data, ");
                }
                message.append(graph.getNodeCount()).
                    append(" nodes");
                Stopwatch.log(duration, message.toString(), statisticsLog);
                statSink.logStat(duration + " ms: " + message.toString());

                // A cancelled build is discarded: the state keeps its previous graph and the
                // listener is not notified.
                if (cancelToken.isCancelled())
                {
                    return null;
                }

                // The state is updated before the listener is called, so a listener reading
                // getGraph or the state sees the new graph.
                storeGraph(
                    state,
                    graph,
                    hasNewGraphNodes.get(),
                    graphState,
                    markerNode);
                ui.graphChanged(graph, true);

                return null;
            }
        );

    }

    /**
     * Builds a fresh snapshot from the handle: model, ref state, log source and query, resolved
     * roots, branch prefixes, tag grouping and branch query, with a placeholder graph and empty
     * tracking info. Unlimited configurations update the shared commit net when it is missing or
     * built for another ref state; limited ones go through cacheUpdater instead, with refreshCache
     * passed along. No PendingLog is attached here.
     */
    private RefreshState createState(boolean refreshCache,
                                     @NotNull PooledRepository repository,
                                     @NotNull GitRepository client,
                                     @NotNull LogRequest refresh,
                                     @NotNull CancelToken cancelToken)
        throws GitException
    {
        AncestryMode ancestryMode = refresh.getAncestryMode();
        // Any fetch mode other than SyncMode.DEFAULT forces the default sort order.
        SortMode sortMode = fetchMode == SyncMode.DEFAULT
            ? refresh.getSortMode()
            : SortMode.DEFAULT;
        Model model = Model.create(
            repository.getRoot(),
            repository,
            client.getIdFactory());
        RepoRefState state = model.getRefState();
        ObjectId limit = model.getLimitCommit();

        LogSourceFactory source =
            LogSourceFactory.create(repository.getDirectory(), configuration);
        LogQuery query = LogQuery.create(
            source,
            model.getLogFilter(),
            repository.getDirectory());

        // The ref-state comparison is by identity, so a newly created model's ref state triggers a
        // net update unless it is the very object the net was built for. The update passes no
        // extra ids.
        if (!configuration.isLimited() &&
            (!nodeCache.hasNet() || nodeCache.refState != state))
        {
            Repository2 repo = repository.getRepository();
            RepositoryKey repositoryKey = CacheRegistry.keyOf(repo);
            NodeCache cache = CacheRegistry.getInstance().getNodeCache(repositoryKey);
            SubtreeCache treeCache = CacheRegistry.getInstance().getSubtreeCache(repositoryKey);
            Set<ObjectId> selectedSet = query.getSelectedIds();
            CacheWalker netCache = nodeCache.newNet(
                cache,
                CommitQuery.forIds(selectedSet));
            nodeCache.update(
                state,
                Collections.emptySet(),
                false,
                netCache,
                () -> repo,
                treeCache,
                ProcessingListener.NOOP,
                ProgressReporter.NONE);
        }

        // Two roots are resolved: one from the model's limit commit and one from the constructor's
        // limitRef; either is null when its source is null.
        ObjectId rootCommit = limit != null
            ? resolveRoot(
            repository.getRepository(),
            new ObjectPath(limit, configuration),
            cancelToken)
            : null;
        ObjectId customRootCommit = this.rootCommit != null
            ? resolveRoot(
            repository.getRepository(),
            new ObjectPath(this.rootCommit, configuration),
            cancelToken)
            : null;
        BranchPrefixes prefixes = BranchPrefixes.create(repository);
        TagGrouping tagGrouping = TagGrouping.load(repository.getRepository());
        BranchQuery branchQuery = BranchQuery.create(
            state,
            rootCommit,
            refresh.getFilterSettings(),
            fullRefresh);
        // From here on the request's full-refresh flag is used; BranchQuery above received the
        // field built from activeInThisVM.
        boolean fullRefresh = refresh.isFullRefresh();

        // Resolve the root once more; a limited configuration must yield the same commit.
        ObjectId resolvedRoot = rootCommit;
        // If resolving again yields null, the first resolution is kept.
        if (resolvedRoot != null)
        {
            ObjectId reresolved = resolveRoot(
                repository.getRepository(),
                new ObjectPath(resolvedRoot, configuration),
                cancelToken);
            if (reresolved != null)
            {
                Assertions.check(!configuration.isLimited() || reresolved.equals(resolvedRoot));
                resolvedRoot = reresolved;
            }
        }

        RefreshState newState =
            new RefreshState(
                model,
                configuration,
                resolvedRoot,
                limit,
                customRootCommit,
                state,
                branchQuery,
                refresh.getCacheTimeout(),
                refresh.getFlags(),
                sortMode,
                ancestryMode,
                fullRefresh,
                query,
                source,
                prefixes,
                tagGrouping);

        // Placeholders let getGraph and the tracking info be read before refreshGraph stores built
        // values.
        newState.graph = OverlapInput.create(model);
        newState.trackingInfo = buildEmptyGraph(
            model,
            state,
            prefixes,
            tagGrouping);

        // The state tracker is refreshed from the handle only for full-refresh requests.
        if (fullRefresh)
        {
            newState.stateTracker.update(repository);
        }

        if (configuration.isLimited())
        {
            cacheUpdater.update(
                newState,
                repository,
                refreshCache,
                true);
        }

        return newState;
    }

    /**
     * An already resolved path returns its id without touching the cache. Otherwise the id is
     * loaded into the node cache when the cache does not hold it yet, and RootResolver resolves
     * from that cache. The result may be null.
     */
    @Nullable
    private ObjectId resolveRoot(Repository2 repository,
                                 ObjectPath path,
                                 CancelToken cancelToken)
        throws GitException
    {
        if (path.getKind().isResolved())
        {
            return path.getId();
        }

        RepositoryKey repositoryKey = CacheRegistry.keyOf(repository);
        NodeCache cache = CacheRegistry.getInstance().getNodeCache(repositoryKey);
        CacheWalker walker = new CacheWalker(
            cache,
            CommitQuery.forDirectory(repository));
        BooleanFlag cached = new BooleanFlag();

        ObjectId oid = path.getId();
        walker.read(view -> cached.set(
            view.lookup(oid) != null));

        if (!cached.get())
        {
            cacheLog.info(
                "Updating node cache for missing root '" +
                    oid + "'");
            walker.update(
                Collections.singleton(oid),
                () -> repository,
                ProcessingListener.NOOP);
        }

        RootResolver resolver = new RootResolver(walker.getCache());

        return resolver.resolve(
            path,
            repository,
            new ResolveOptions(cancelToken));
    }

    /**
     * Builds the graph state used for placeholders: every head maps to MergeSides.EMPTY, the diff
     * maps are empty, and there is no active branch, no updated ids, no revisions, and full
     * refresh is false.
     */
    @NotNull
    private static GraphState buildEmptyGraph(@NotNull RepoRef repository,
                                              @NotNull RepoRefState refState,
                                              @Nullable BranchPrefixes prefixes,
                                              @NotNull TagGrouping tagGrouping)
    {
        Map<ObjectId, MergeSides> mergeSides = new HashMap<>();
        refState.getHeads().forEach(
            revision -> mergeSides.put(
                revision,
                MergeSides.EMPTY));
        ResolutionMap revResolutions =
            ResolutionMap.of(refState, mergeSides);
        RepositoryDiffState diffState =
            RepositoryDiffState.create(
                refState,
                Collections.emptyMap(),
                Collections.emptyMap(),
                Collections.emptyMap(),
                revResolutions,
                prefixes,
                tagGrouping);
        return new GraphState(
            repository,
            null,
            Collections.emptySet(),
            refState.getHeadId(),
            prefixes,
            Collections.emptyMap(),
            Collections.emptySet(),
            false,
            diffState);
    }

    /**
     * Returns the commit ids of the old graph that need updating, or an empty set when there is no
     * graph. Nodes are visited in graph order; a node whose ref id is a ref or a pending id is
     * marked, and a marked node hands its mark to each visible parent and drops its own. A node
     * with only hidden parents stays marked. Example: A (selected) with visible parent B gives
     * {B}; if B is visited later and has a ref id, its visible parents take over the mark.
     */
    private
    static Set<ObjectId> collectUpdatedNodes(@NotNull RefreshState state,
                                             @NotNull LogRefs refs,
                                             @NotNull Set<ObjectId> pending)
    {
        OverlapInput graph = state.graph;
        if (graph == null)
        {
            return Collections.emptySet();
        }
        Set<CommitChange> updated = new HashSet<>();
        Set<ObjectId> selection = Lists.union(
            refs.getRefIds(),
            pending);
        for (CommitChange node : graph.getNodes())
        {
            // Nodes without a ref id are never marked and do not pass a mark on, even when an
            // earlier node marked them.
            if (node.getRefId() == null)
            {
                // Skip nodes without a reference id
                continue;
            }
            if (selection.contains(node.getRefId()))
            {
                updated.add(node);
            }
            if (updated.contains(node))
            {
                for (CommitChange ancestor : node.getParents())
                {
                    if (!ancestor.isHidden())
                    {
                        updated.add(ancestor);
                        updated.remove(node);
                    }
                }
            }
        }
        return updated.
            stream().
            map(CommitChange::getCommitId).
            collect(Collectors.toSet());
    }

    /**
     * Builds the graph state for a finished walk. The root commit and the updated ids drive the
     * tracking computation, while GraphState records only the updated ids. Every id the log source
     * lists is turned into a revision.
     */
    @NotNull
    private static GraphState createGraph(
        TrackingContext trackingContext,
        RepoRefState state,
        boolean fullRefresh,
        @NotNull Set<ObjectId> updated,
        @Nullable BranchPrefixes prefixes,
        TagGrouping tagGrouping,
        @Nullable Branch activeBranch,
        @Nullable ObjectId rootCommit,
        Model repository,
        @NotNull RevisionSource logSource,
        @NotNull WalkState walkState)
        throws GitException
    {
        Set<ObjectId> invalidated = new HashSet<>();
        if (rootCommit != null)
        {
            invalidated.add(rootCommit);
        }
        invalidated.addAll(updated);

        RepositoryDiffState diffState =
            RepositoryDiffState.createFromRepo(
                walkState,
                prefixes,
                tagGrouping);
        // The diff state must have been built from the very ref-state object of this snapshot; a
        // walk over another ref state fails here.
        Assertions.check(state == diffState.getRepoData());

        Map trackedInfo =
            TrackingContext.compute(
                state,
                invalidated,
                trackingContext);

        Set<NamedRevision> revisions = new HashSet<>();
        for (ObjectId id : logSource.getIds())
        {
            revisions.add(logSource.getRevision(id));
        }

        return new GraphState(
            repository,
            activeBranch,
            updated,
            state.getHeadId(),
            prefixes,
            trackedInfo,
            revisions,
            fullRefresh,
            diffState);
    }

    /**
     * The state kind is read up front only for the message; a NORMAL or DETACHED repository
     * returns without throwing.
     */
    private static void checkLogAvailable(@NotNull Model model)
        throws GitException
    {
        RepoStateKind repoState = model.getStateKind();
        if (isRepositoryReady(model))
        {
            return;
        }

        throw new GitException(
            "Can't create Log for repository.",
            "The repository at '" + model.getPath() +
                "' is in '" + repoState + "' state.");
    }

    /**
     * Starts from the default sorter ordered by the engine's node order, and wraps it in a prefix
     * comparator only when branch prefixes exist.
     */
    private static Sorter createNodeFilter(@Nullable BranchPrefixes prefixes)
    {
        CompositeSorter filter = new DefaultComparator(
            Sorter.defaultSorter(),
            CommitGraphEngine.NODE_ORDER.getValue());
        if (prefixes != null)
        {
            filter = new PrefixComparator(
                filter,
                prefixes);
        }
        return filter;
    }

    /**
     * The debug message is built lazily. The four fields are written in one synchronized block, so
     * a reader holding the state's monitor sees graph, completeness, tracking info and head marker
     * from the same build.
     */
    private
    static void storeGraph(@NotNull RefreshState state, @NotNull OverlapInput graph,
                           boolean complete, @NotNull GraphState trackingState,
                           @Nullable HeadMarker head)
    {
        cacheLog.debug(
            () -> "Updating graph " + graph.getLabel() +
                DebugStrings.identity(graph) + " for " + state.model + DebugStrings.identity(state));

        synchronized (state)
        {
            state.graph = graph;
            state.complete = complete;
            state.trackingInfo = trackingState;
            state.commitMarker = head;
        }
    }

    /**
     * The refs are compared with the snapshot's ref state; a detached HEAD counts only when
     * Branch.HEAD itself is listed.
     */
    private static boolean isHeadIncluded(@NotNull LogRefs refs, @NotNull RefreshState state)
    {
        Branch activeBranch = state.getRefState().getHeadRef();
        return refs.getBranches().contains(Branch.HEAD) ||
            (activeBranch != null &&
                refs.getBranches().contains(activeBranch));
    }
}
