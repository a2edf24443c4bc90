package norterex;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of a loaded log of a repository, handed from the task that loads it to the views that show it.
 */
public class LogState {
    @NotNull
    private final LogSource source;
    @NotNull
    private final LogTarget target;
    @NotNull
    private final SubtreeSettings subtreeSettings;
    @NotNull
    private final CommitDataSource commitDataSource;
    @NotNull
    private final CommandEnvironment commandEnvironment;
    @NotNull
    private final LogStateFactory stateFactory;
    @NotNull
    private final LogStatsCollector statsCollector;
    @Nullable
    private LogGraphRefresher graphRefresher;
    @Nullable
    private LogRootManager rootManager;
    @Nullable
    private ClientVersion clientVersion;

    public LogState(@NotNull LogSource source, @NotNull LogTarget target, @NotNull SubtreeSettings subtreeSettings,
                    @NotNull CommitDataSource commitDataSource, @NotNull CommandEnvironment commandEnvironment,
                    @NotNull LogStateFactory stateFactory, @NotNull LogStatsCollector statsCollector) {
        this.source = source;
        this.target = target;
        this.subtreeSettings = subtreeSettings;
        this.commitDataSource = commitDataSource;
        this.commandEnvironment = commandEnvironment;
        this.stateFactory = stateFactory;
        this.statsCollector = statsCollector;
    }

    /** Takes the graph, the roots and the Git version of the loaded log. */
    public synchronized void initialize(@NotNull LogGraphRefresher graphRefresher, @NotNull LogRootManager rootManager, @NotNull ClientVersion clientVersion) {
        this.graphRefresher = graphRefresher;
        this.rootManager = rootManager;
        this.clientVersion = clientVersion;
    }

    @NotNull
    private LogHead head = LogHead.UNKNOWN;
    private boolean refreshForced;
    private final Set<Object> refreshIds = new LinkedHashSet<>();

    @NotNull
    public LogTarget getTarget() {
        return target;
    }

    @NotNull
    public RepoRef getRepositoryRef() {
        return target.getRepoRef();
    }

    @NotNull
    public LogSource getTreeModel() {
        return source;
    }

    @NotNull
    public synchronized LogGraphRefresher getGraphModel() {
        return Assertions.notNull(graphRefresher);
    }

    @NotNull
    public synchronized LogRootManager getStatusRoots() {
        return Assertions.notNull(rootManager);
    }

    @NotNull
    public synchronized CommitId getSnapshot() {
        return getGraphModel().getCurrentLog();
    }

    /** The checked out branch as the last status refresh has read it; kept as the same object while it does not change. */
    @NotNull
    public synchronized LogHead getHead() {
        return head;
    }

    /** Reads the status (the checked out branch) from the given log state. */
    public synchronized void refreshStatus(@NotNull Collection<?> ids, @NotNull CommitId snapshot) {
        if (ids.isEmpty()) {
            return;
        }
        final LogHead newHead = LogHead.of(snapshot);
        if (!newHead.equals(head)) {
            head = newHead;
        }
    }

    public void refreshStatusNow(@NotNull Collection<?> ids, @NotNull CommitId snapshot, @NotNull CancelToken token) throws CancelledException {
        if (token.isCancelled()) {
            throw new CancelledException();
        }
        refreshStatus(ids, snapshot);
    }

    /** Remembers a refresh that is to run once the log is shown again. */
    public synchronized void markToBeRefreshed(boolean force, @NotNull Collection<?> ids) {
        refreshForced |= force;
        refreshIds.addAll(ids);
    }

    /** Whether the remembered refresh is forced, and the ids it refreshes; forgets both. */
    @NotNull
    public synchronized Pair<Boolean, Set<Object>> getRefreshParameters() {
        final Pair<Boolean, Set<Object>> parameters = new Pair<>(refreshForced, new LinkedHashSet<>(refreshIds));
        refreshForced = false;
        refreshIds.clear();
        return parameters;
    }

    @NotNull
    public synchronized LogStateView getView() {
        final LogGraphRefresher refresher = Assertions.notNull(graphRefresher);
        final LogRootManager roots = Assertions.notNull(rootManager);
        final Set<Branch> branches = (Set<Branch>) refresher.getCurrentLog().getModel().getRefState().getRefNames();
        return new LogStateView(target.getRepoRef(), refresher.getGraph().getNodes(), branches, RefSet.toFilter(roots.getCurrentRoots()));
    }
}
