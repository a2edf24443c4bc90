package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Refreshes the watched root of a repository after a job changed it: the paths the file monitor reported, or the whole
 * root for a full refresh; then the model is reloaded from them. The job runs first, with the file monitors of the root
 * paused in every window.
 */
final class RootsRefreshTask implements ProgressJob {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.log.refresh");

    @NotNull
    private final RepositoryRefresher refresher;
    @NotNull
    private final FileMonitor monitor;
    @NotNull
    private final Job job;
    @NotNull
    private final Path root;
    @NotNull
    private final RefreshRequest request;

    RootsRefreshTask(@NotNull RepositoryRefresher refresher, @NotNull FileMonitor monitor, @NotNull Job job, @NotNull Path root, @NotNull RefreshRequest request) {
        this.refresher = refresher;
        this.monitor = monitor;
        this.job = job;
        this.root = root;
        this.request = request;
    }

    @Nullable
    @Override
    public Result run(@NotNull Progress progress, @NotNull CancelToken cancelToken) {
        // A full refresh covers the whole root recursively, on top of what the monitor reports.
        final Set<RefreshSpec> specs = new HashSet<>();
        if (request.isFullRefresh()) {
            specs.add(new RefreshSpec(FilePath.ROOT, AccessMode.RECURSIVE, true));
        }
        final Set<Pair> paths = new HashSet<>();
        // Monitoring pauses before the job runs, so the job's own writes aren't reported; the
        // outer finally resumes it even when the job throws.
        final RepositoryRoot target = refresher.pauseFileMonitoring(root);
        Result result;
        Result resumed;
        try {
            try {
                result = job.execute(new CommandEnvironment(refresher.appContext, false, refresher.executorSettings.getExecutor()),
                                     new NullCommandOutput(null), ModelNotifier.NONE, progress, cancelToken);
            } finally {
                // Paths are collected even when the job throws, so what it changed before failing
                // still gets refreshed.
                refresher.collectRefreshPaths(monitor.getRoot(), specs, paths);
            }
        } catch (GitException e) {
            // a command that stopped because of conflicts leaves them to be resolved: no failure of the program
            if (e instanceof GitFatalException) {
                LOG.info(job + " in " + root + ": " + e.getMessage());
            } else {
                LOG.error("Refreshing " + root + " after " + job + " failed: " + e.getMessage(), e);
            }
            // The error dialog becomes the result and is shown by whoever runs it, after
            // monitoring has resumed.
            result = context -> Dialogs.showError("sgGitCommandFailed", request.getSpec().getTitle(), String.valueOf(e.getMessage()), e.getDetail(), false, context);
        } finally {
            resumed = refresher.resumeFileMonitoring(target);
        }
        final Set<Pair<FilePath, AccessMode>> changes = new HashSet<>();
        // Each collected pair holds a file path and an access mode.
        for (Pair pair : paths) {
            changes.add(new Pair<>((FilePath) pair.first, (AccessMode) pair.second));
        }
        // The model is reloaded only when some path was collected.
        if (!changes.isEmpty()) {
            refresher.refresh(true, changes, NotifyMode.DEFAULT);
        }
        // Both results are passed on: the one from resuming the monitors and the job's result or
        // its error dialog.
        return Result.create(resumed, result);
    }
}
