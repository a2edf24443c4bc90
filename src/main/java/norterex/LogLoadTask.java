/*
 * Runs the first load of a repository log in the background and turns the outcome into a deferred
 * Result that reports to a LogModelListener. load builds a LogState, opens a client repository
 * under a data-source lock and creates a graph refresher. It then resolves the display anchor
 * against the visible roots and refreshes the graph through a LogCommitFilter. After the lock is
 * released it loads gravatars, initialises the state and records statistics. Every outcome,
 * whether success, not-ready repository or Git error, reaches the listener as setModel arguments
 * rather than as a thrown exception, except cancellation.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LogLoadTask extends AbstractLoadTask {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.log");

    private final LogSource source;
    private final WtStateFactory wtStateFactory;
    private final SyncMode syncMode;
    private final LogTarget target;
    private final LogOpenMode openMode;
    private final AnchorHolder anchorToDisplay;
    private final CommandEnvironment commandEnvironment;
    private final RepositoryPreferences preferences;
    private final LogFilter logFilter;
    private final CommitDataSource commitDataSource;
    @NotNull private final Updater updater;
    @NotNull private final PathResolver pathResolver;
    @NotNull private final StatSink statSink;
    private final LogStateFactory stateFactory;
    private final LogStatsCollector statsCollector;
    private final GraphHook hook;
    private final LogModelListener modelListener;
    private final SubtreeSettings subtreeSettings;
    @NotNull private final RefNameFilter refFilter;
    private final RefFilterFactory refFilterFactory;
    private final LogDataSource dataSource;

    public LogLoadTask(@NotNull LogSource source, @NotNull LogTarget target, @NotNull LogOpenMode openMode, @NotNull AnchorHolder anchorToDisplay, @NotNull CommandEnvironment commandEnvironment, RepositoryPreferences preferences, SyncMode syncMode, LogFilter logFilter, WtStateFactory wtStateFactory, @NotNull RefNameFilter refFilter, RefFilterFactory refFilterFactory, @NotNull SubtreeSettings subtreeSettings, @NotNull CommitDataSource commitDataSource, @NotNull LogDataSource dataSource, @NotNull Updater updater, @NotNull PathResolver pathResolver, @NotNull StatSink statSink, @NotNull LogStateFactory stateFactory, @NotNull LogStatsCollector statsCollector, @NotNull GraphHook hook, @NotNull LogModelListener modelListener) {
        super(target.getOwner());
        this.source = source;
        this.target = target;
        this.openMode = openMode;
        this.anchorToDisplay = anchorToDisplay;
        this.commandEnvironment = commandEnvironment;
        this.preferences = preferences;
        this.syncMode = syncMode;
        this.logFilter = logFilter;
        this.wtStateFactory = wtStateFactory;
        this.refFilter = refFilter;
        this.refFilterFactory = refFilterFactory;
        this.subtreeSettings = subtreeSettings;
        this.commitDataSource = commitDataSource;
        this.dataSource = dataSource;
        this.updater = updater;
        this.pathResolver = pathResolver;
        this.statSink = statSink;
        this.stateFactory = stateFactory;
        this.statsCollector = statsCollector;
        this.hook = hook;
        this.modelListener = modelListener;
    }

    @Override
    @Nullable
    protected Result load(@NotNull Progress progress, @NotNull CancelToken cancelToken) throws CancelledException {
        LogLoadTask.LOG.debug("Initialize " + target + " (anchorToDisplay=" + anchorToDisplay.getAnchor() + ";anchorCommits=" + openMode + ")");
        RepoRef repoRef = target.getRepoRef();
        LogState state2 = null;
        GitException error = null;
        PendingTarget model1 = null;

        try {
            // The state is built before any repository access, but it is published only if every
            // later step succeeds.
            LogState state = new LogState(source, target, subtreeSettings, commitDataSource, commandEnvironment, stateFactory, statsCollector);

            long timing1 = Timing.now();
            ClientVersion clientVersion;
            LogGraphRefresher graphRefresher;
            LogRootManager rootManager;
            PendingTarget model;
            // The data-source lock spans repository setup and the graph refresh; the repository
            // itself is closed earlier, at the end of the inner block.
            try (LogLock lock = dataSource.lock(repoRef, progress)) {
                LogRequest request;
                ObjectId anchorId;

                try (GitRepository repository = commandEnvironment.createClientEnvironment(repoRef)) {
                    clientVersion = ClientVersion.of(repository.getVersion());
                    // The request takes its commit limit from the data-source settings.
                    request = new LogRequest(LogRequest.DEFAULT, LogFlags.NONE, false, dataSource.getSettings().getLimit());
                    SelectionPolicy wtState = wtStateFactory.createWtState(state);
                    graphRefresher = LogGraphRefresher.create(target.getRepoRef(), false, syncMode, logFilter, FilePath.ROOT, openMode.commit, false, repository, request, wtState, statSink, updater, pathResolver, cancelToken);
                    Model wtModel = graphRefresher.getCurrentLog().getModel();
                    // For a repository that is not ready, the listener receives only the
                    // working-tree model, with null state, target and error, and no roots are
                    // computed.
                    if (!LogGraphRefresher.isRepositoryReady(wtModel)) {
                        return (context) -> modelListener.setModel(source, target, null, null, wtModel, null);
                    }

                    rootManager = new LogRootManager(preferences, true, logFilter, refFilter, true, null);
                    Anchor anchor = anchorToDisplay.getAnchor();
                    CommitId snapshot = graphRefresher.getCurrentLog();
                    RefMap visibleRoots = rootManager.buildRefMap(snapshot);
                    // With no anchor to display, anchorId stays null, so LogCommitFilter adds no
                    // extra root.
                    anchorId = anchor != null ? visibleRoots.resolve(anchor) : null;
                    model = TargetResolver.resolve(openMode, anchor, anchorId);
                    // Roots are updated only after the target is resolved, using a ref filter
                    // built from the factory and the anchor holder.
                    rootManager.updateRoots(snapshot, RefFilters.create(refFilterFactory, anchorToDisplay), anchor);
                }

                graphRefresher.prepareRefresh();
                // The commit filter receives the manager's additional roots, includes them,
                // excludes nothing, and forces anchorId in as an extra root.
                graphRefresher.refresh(commandEnvironment, new LogCommitFilter(LogLoadTask.this, rootManager.getAdditionalRoots(), true, Collections.emptySet(), rootManager, anchorId), request, dataSource.getCache(true), hook, dataSource.getExecutor(), dataSource.createReader(lock), cancelToken);
            }

            long timing2 = Timing.now();
            // Gravatars are loaded after the lock is released, and the log line reports total time
            // from timing1 and the gravatar-plus-initialise part from timing2; for example timing1
            // 0, timing2 400 and timing3 450 log 450ms total and 50ms for gravatars.
            int gravatarsModified = dataSource.loadGravatars(graphRefresher.getGraph().getNodes());
            state.initialize(graphRefresher, rootManager, clientVersion);
            long timing3 = Timing.now();
            LogLoadTask.LOG.info("Initial building of Log for " + graphRefresher.getRepository() + " took " + (timing3 - timing1) + "ms (logOnlyHead=" + graphRefresher.isLogOnlyHead() + ", " + gravatarsModified + " gravatar loaded in " + (timing3 - timing2) + "ms)");

            // These are assigned only after everything above succeeded, so on an error both stay
            // null while error is set.
            state2 = state;
            model1 = model;
            LogStateView stateView = state.getView();
            statsCollector.record(stateView.getKey(), new LogStats(stateView.getCommits().size(), stateView.getBranches().size(), graphRefresher.getGraph().getNodeCount(), stateView.getFilterState()));
        } catch (CancelledException e) {
            // Cancellation is rethrown rather than turned into an error result.
            throw e;
        } catch (GitException e) {
            LogLoadTask.LOG.error(e.getMessage(), e);
            error = e;
        } catch (RefException e) {
            LogLoadTask.LOG.error(e.getMessage(), e);
            // Ref failures are wrapped in a GitException so the listener deals with a single error
            // type.
            error = new GitException(e.getMessage(), e);
        }

        final LogState state = state2;
        final PendingTarget model = model1;
        final GitException error1 = error;
        return (context) -> {
            modelListener.setModel(source, target, state, model, null, error1);
        };
    }

}
