package norterex;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefreshManager implements MarkerListener {
    public static final Object REFRESH_TAG = "Refresh";
    private static final Logger LOG = LoggerFactory.getLogger("norterex.refresh");
    private final ClientEnvironmentFactory provider;
    private final ErrorReporter repositoryStore;
    private final CloneCache cloneCache;
    @NotNull
    private final RepositoryStateMap repositoryStateMap;
    @NotNull
    private final WorktreeManager refreshFilter;
    @NotNull
    private final CallbackExecutor refreshContext;
    private final UiContext remoteSettings;
    private final PendingTimer pendingTimer;
    private final Database pendingRefreshes = Database.create();
    private final Object lock = new Object();
    private final String name;
    private final RefreshThreadFactory threadFactory;
    private final Executor executor;
    private RefreshRunnable refreshRunnable;

    public RefreshManager(String name, RefreshThreadFactory threadFactory, ClientEnvironmentFactory provider, Executor executor, ErrorReporter repositoryStore, CloneCache cloneCache, @NotNull RepositoryStateMap repositoryStateMap, @NotNull WorktreeManager refreshFilter, @NotNull CallbackExecutor refreshContext, UiContext remoteSettings) {
        this.name = name;
        this.threadFactory = threadFactory;
        this.executor = executor;
        this.provider = provider;
        this.repositoryStore = repositoryStore;
        this.cloneCache = cloneCache;
        this.repositoryStateMap = repositoryStateMap;
        this.refreshContext = refreshContext;
        this.refreshFilter = refreshFilter;
        this.remoteSettings = remoteSettings;
        // Re-submits refreshes that were postponed while an operation was in progress.
        this.pendingTimer = PendingTimer.schedule(1000L, () -> {
            synchronized(this.pendingRefreshes) {
                for(Marker service : (Set<Marker>) this.pendingRefreshes.keys()) {
                    this.addMarkers(service, this.pendingRefreshes.get(service));
                }
            }

            this.pendingRefreshes.clear();
        });
    }

    @Override
    public void addMarkers(Marker service, Collection markers) {
        this.refreshRepository(service, markers, false, false, true, null);
    }

    @Override
    public void removeMarkers(Marker service, Collection markers) {
        RepositoryRefreshTask refresh = new RepositoryRefreshTask(service, markers, false, this.provider, null, RepositoryProgressChecker.ALWAYS_IN_PROGRESS, this.repositoryStore, this.cloneCache, this.refreshFilter, this.refreshContext, null);
        refresh.perform(Runnables.EMPTY, ProgressReporter.NONE);
    }

    public void refreshRepository(Marker service, Collection markers, boolean forceReload, boolean enableAsk, boolean ignoreIfOpNoGit, @Nullable Task waitForTask) {
        RepositoryState st = this.repositoryStateMap.getState(service.getPath(), false);
        if (st != null && st.isCloning()) {
            LOG.debug("Postponing refresh of '" + service.getPath() + "' because repository is currently in 'cloning' state.");
        } else {
            RepositoryProgressChecker opInProgress;
            if (ignoreIfOpNoGit) {
                opInProgress = (s) -> {
                    LOG.debug("Postponing refresh of '" + service.getPath() + "' because repository at '" + s + "' is currently in progress.");
                    synchronized(this.pendingRefreshes) {
                        this.pendingRefreshes.put(service, markers);
                    }

                    if (!this.pendingTimer.isScheduled()) {
                        this.pendingTimer.start();
                    }

                    return false;
                };
            } else {
                opInProgress = RepositoryProgressChecker.ALWAYS_IN_PROGRESS;
            }

            RepositoryRefreshTask refresh = new RepositoryRefreshTask(service, markers, forceReload, this.provider, waitForTask, opInProgress, this.repositoryStore, this.cloneCache, this.refreshFilter, this.refreshContext, enableAsk ? this.remoteSettings : null);
            this.refresh(refresh);
        }
    }

    public void cancelRefresh(Marker service) {
        synchronized(this.lock) {
            if (this.refreshRunnable != null) {
                this.refreshRunnable.cancelRefresh(service);
            }

        }
    }

    public void stopRefresh() {
        synchronized(this.lock) {
            if (this.refreshRunnable != null) {
                this.refreshRunnable.stop();
            }

            this.refreshRunnable = null;
        }
    }

    void clearRunnable(RefreshRunnable runnable) {
        synchronized(this.lock) {
            if (runnable == this.refreshRunnable) {
                this.refreshRunnable = null;
            }

        }
    }

    private void refresh(@NotNull RepositoryRefreshTask refresh) {
        Diagnostics.debug("SdRefreshManager.refresh " + refresh);
        synchronized(this.lock) {
            RefreshRunnable startedRunnable;
            if (this.refreshRunnable == null) {
                startedRunnable = this.refreshRunnable = new RefreshRunnable(this.name, this.lock, this, this.threadFactory);
            } else {
                startedRunnable = null;
            }

            Diagnostics.debug("SdRefreshManager.refresh: startedRunnable=" + startedRunnable);
            this.refreshRunnable.submit(refresh);
            if (startedRunnable != null) {
                this.executor.execute(this.refreshRunnable);
            }

        }
    }
}
