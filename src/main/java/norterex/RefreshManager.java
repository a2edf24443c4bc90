/*
 * Schedules repository refreshes in response to marker changes. Each request becomes a
 * RepositoryRefreshTask that is submitted to a single RefreshRunnable, which is created on demand
 * under the lock and started on the executor. Requests that meet a repository operation in
 * progress can be parked in pendingRefreshes and resubmitted by a timer. removeMarkers instead
 * runs its task directly on the calling thread.
 */
package norterex;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefreshManager implements MarkerListener {
    public static final Object REFRESH_TAG = "Refresh";
    private static final Logger LOG = LoggerFactory.getLogger("norterex.refresh");
    private final ClientEnvironmentFactory environmentFactory;
    private final ErrorReporter errorReporter;
    private final CloneCache cloneCache;
    @NotNull
    private final RepositoryStateMap repositoryStateMap;
    @NotNull
    private final WorktreeManager worktreeManager;
    @NotNull
    private final CallbackExecutor callbackExecutor;
    private final UiContext uiContext;
    private final PendingTimer pendingTimer;
    /**
     * Maps a marker to the markers waiting for it because an operation was in progress; it is
     * filled and read under its own monitor.
     */
    private final Database pendingRefreshes = Database.create();
    /**
     * Guards refreshRunnable; the same object is handed to each RefreshRunnable.
     */
    private final Object lock = new Object();
    private final String name;
    private final RefreshThreadFactory threadFactory;
    private final Executor executor;
    /**
     * The current runnable, or null when none is active; it is read and written only under lock.
     */
    private RefreshRunnable refreshRunnable;

    public RefreshManager(String name, RefreshThreadFactory threadFactory, ClientEnvironmentFactory environmentFactory, Executor executor, ErrorReporter errorReporter, CloneCache cloneCache, @NotNull RepositoryStateMap repositoryStateMap, @NotNull WorktreeManager worktreeManager, @NotNull CallbackExecutor callbackExecutor, UiContext uiContext) {
        this.name = name;
        this.threadFactory = threadFactory;
        this.executor = executor;
        this.environmentFactory = environmentFactory;
        this.errorReporter = errorReporter;
        this.cloneCache = cloneCache;
        this.repositoryStateMap = repositoryStateMap;
        this.callbackExecutor = callbackExecutor;
        this.worktreeManager = worktreeManager;
        this.uiContext = uiContext;
        // Re-submits refreshes that were postponed while an operation was in progress.
        this.pendingTimer = PendingTimer.schedule(1000L, () -> {
            // Each parked marker set goes back through addMarkers, so it may be parked again if
            // the operation is still running; the map is cleared afterwards.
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
        // Marker additions never force a reload or ask the user, and when an operation is in
        // progress they are parked rather than dropped.
        this.refreshRepository(service, markers, false, false, true, null);
    }

    @Override
    public void removeMarkers(Marker service, Collection markers) {
        // Runs synchronously with the ALWAYS_IN_PROGRESS checker, with no task to wait for and no
        // UI context.
        RepositoryRefreshTask refresh = new RepositoryRefreshTask(service, markers, false, this.environmentFactory, null, RepositoryProgressChecker.ALWAYS_IN_PROGRESS, this.errorReporter, this.cloneCache, this.worktreeManager, this.callbackExecutor, null);
        refresh.perform(Runnables.EMPTY, ProgressReporter.NONE);
    }

    public void refreshRepository(Marker service, Collection markers, boolean forceReload, boolean enableAsk, boolean ignoreIfOpNoGit, @Nullable Task waitForTask) {
        RepositoryState st = this.repositoryStateMap.getState(service.getPath(), false);
        // A repository that is being cloned is skipped, and nothing is queued or scheduled for it
        // here.
        if (st != null && st.isCloning()) {
            LOG.debug("Postponing refresh of '" + service.getPath() + "' because repository is currently in 'cloning' state.");
        } else {
            RepositoryProgressChecker opInProgress;
            if (ignoreIfOpNoGit) {
                // Parks the markers for this service, starts the timer if it is not already
                // scheduled, and then returns false.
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

            // The UI context is passed only when enableAsk is true.
            RepositoryRefreshTask refresh = new RepositoryRefreshTask(service, markers, forceReload, this.environmentFactory, waitForTask, opInProgress, this.errorReporter, this.cloneCache, this.worktreeManager, this.callbackExecutor, enableAsk ? this.uiContext : null);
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

            // Dropping the reference lets the next refresh create and start a new runnable.
            this.refreshRunnable = null;
        }
    }

    /**
     * Clears the field only if it still holds this runnable, so an old runnable that finishes late
     * cannot null out a newer one started after stopRefresh.
     */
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
            // Only the call that creates the runnable starts it on the executor, and later calls
            // just submit to it. For example, two quick refreshes share one runnable and one
            // executor start.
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
