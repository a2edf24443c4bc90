/*
 * Serves as the refresh sink for one repository model. It queues tasks on a TaskRunner, runs
 * repository commands with file monitoring paused and a full refresh afterwards, schedules root
 * refreshes for jobs, and turns refresh specs into path lists. Model access goes through
 * GraphModelManager, while refresh posts the actual re-reading to the UI thread.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppContext;

public final class RepositoryRefresher implements RefreshSink {
    private static final Logger log = LoggerFactory.getLogger("norterex.log.refresh");
    final GraphModelManager manager;
    @NotNull
    final CommitViewPanel panel;
    final AppContext appContext;
    @NotNull
    final RepoTabPanel view;
    @NotNull
    final ValueListener navigator;
    @NotNull
    final Preferences preferences;
    @NotNull
    private final ContextHolder loader;
    final ExecutionSettings executorSettings;
    private final TaskRunner taskRunner;

    public RepositoryRefresher(@NotNull GraphModelManager manager, @NotNull CommitViewPanel panel, @NotNull TaskRunner taskQueue, @NotNull AppContext appContext, @NotNull ContextHolder viewLoader, @NotNull ExecutionSettings executionSettings, @NotNull RepoTabPanel repoTabPanel, @NotNull ValueListener navigator, @NotNull Preferences preferences) {
        this.panel = panel;
        this.manager = manager;
        this.taskRunner = taskQueue;
        this.loader = viewLoader;
        this.executorSettings = executionSettings;
        this.appContext = appContext;
        this.view = repoTabPanel;
        this.navigator = navigator;
        this.preferences = preferences;
    }

    @Override
    public void enqueueTask(@NotNull BackgroundTask task) {
        this.taskRunner.enqueue(task);
    }

    @Override
    public void enqueueCommand(@NotNull RepositoryTask repositoryTask) {
        this.taskRunner.enqueue(repositoryTask);
    }

    @Override
    public void enqueueRepositoryCommand(@NotNull RepositoryCommand repositoryCommand) {
        this.taskRunner.enqueue(new CommandTask((environmentFactory, progress, cancelFlag, uiContext) -> {
            Result resultRun;
            // Without a file monitor nothing is paused, and resumed stays null.
            final FileMonitor fileMonitor = this.manager.getModel().getFileMonitor();
            final RepositoryRoot paused = fileMonitor != null ? pauseFileMonitoring(fileMonitor.getRoot()) : null;
            Result resumed;
            try {
                resultRun = repositoryCommand.run(environmentFactory, progress, cancelFlag, uiContext);
            } finally {
                resumed = paused != null ? resumeFileMonitoring(paused) : null;
                refresh(true, Set.of(new Pair<>(FilePath.ROOT, AccessMode.RECURSIVE)), NotifyMode.DEFAULT);
            }
            // Combines the result of resuming, null when nothing was paused, with the command's
            // result.
            resultRun = Result.create(resumed, resultRun);
            // Commands that provide a view get a loadView step chained after their result through
            // Result.andThen.
            RepositoryView view = repositoryCommand instanceof ChangeProvider ? ((ChangeProvider) repositoryCommand).getView() : null;
            if (view != null) {
                resultRun = Result.andThen(context -> {
                    this.loader.loadView(view, null);
                }, resultRun);
            }
            return resultRun;
        }, new CommandEnvironment(this.appContext, false, this.executorSettings.getExecutor()), this.executorSettings));
    }

    @Override
    public void refreshChangedRoots(@NotNull Job job, @NotNull RefreshRequest refreshRequest) {
        // A monitor is required here; the check returns it.
        FileMonitor fileMonitor = Assertions.check(this.manager.getModel().getFileMonitor());
        Path path = fileMonitor.getRoot();
        final Set<Object> roots = new HashSet<>();
        // a job on the default resource runs in the queue it was given, that of this repository
        job.getTargets().forEach(target -> roots.add(target instanceof RepoRef repo ? repo.getPath() : JobResource.getDefault().getName().equals(target) ? path : target));
        Assertions.check(roots.equals(Collections.singleton(path)), () -> {
            return "roots-changed.2";
        }, () -> {
            return "model=" + path + ", command=" + job.getTargets();
        });
        // The task is queued under the request's spec.
        this.taskRunner.enqueue(refreshRequest.getSpec(), new RootsRefreshTask(this, fileMonitor, job, path, refreshRequest));
    }

    /** Pauses the file monitors of the repository at the root in every window while a job changes it. */
    @NotNull
    final RepositoryRoot pauseFileMonitoring(@NotNull Path root) {
        // Pause order: FileRefresher first, then the manager's monitoring; resumeFileMonitoring
        // undoes them in reverse. The returned root is the handle to pass back.
        final RepositoryRoot target = new RepositoryRoot(root, ContextRef.ROOT, null);
        FileRefresher.pause(root);
        this.manager.stopFileMonitoring(target);
        return target;
    }

    /** Resumes the paused file monitors; the returned result completes the refresh of what they recorded. */
    @Nullable
    final Result resumeFileMonitoring(@NotNull RepositoryRoot target) {
        // Passes an empty set of extra paths and the UI context from the execution settings.
        final Result resumed = this.manager.refreshAndResumeFileMonitoring(target, Set.of(), NotifyMode.DEFAULT, null, null, this.executorSettings.getUiContext());
        FileRefresher.resume(target.getRoot());
        return resumed;
    }

    @Override
    public boolean isBusy() {
        return this.taskRunner.isBusy();
    }

    /** Refreshes the paths, each recursively or only itself as its mode says, on the UI thread. */
    public void refresh(boolean includeCommits, @NotNull Set<Pair<FilePath, AccessMode>> paths, @NotNull NotifyMode notifyMode) {
        // RECURSIVE and ALL become FULL changes and any other mode a CHANGE, so (ROOT, RECURSIVE)
        // yields a FULL change of the root. The list is built on the calling thread and the
        // manager's refresh runs later on the UI thread, so this returns before the refresh
        // happens.
        final List<PathChange> changes = new ArrayList<>();
        for (Pair<FilePath, AccessMode> path : paths) {
            changes.add(new PathChange(path.first, path.second == AccessMode.RECURSIVE || path.second == AccessMode.ALL ? ChangeKind.FULL : ChangeKind.CHANGE));
        }
        UiThread.asyncExec(() -> this.manager.refresh(includeCommits, changes, notifyMode));
    }

    @Override
    public boolean isFileMonitorActive() {
        return this.manager.isModelCurrent();
    }

    @NotNull
    @Override
    public Path getRoot() {
        return this.manager.getModel().getPath();
    }

    /**
     * Adds to paths what must be re-read and refreshes it through FileRefresher. With no monitor
     * changes and no specs, the whole root is refreshed and the method returns. With no monitor
     * changes but some specs, GIT_DIR_NAME is recorded, the root is refreshed and every spec
     * follows. With monitor changes only full specs are taken: specs A (full) and B (not full) add
     * only A.
     */
    final void collectRefreshPaths(Path path, Set<RefreshSpec> specs, Set<Pair> paths) throws GitException {
        boolean hasMonitorChanges = this.manager.hasMonitorChanges();
        if (!hasMonitorChanges && specs.isEmpty()) {
            log.debug("No file monitor, no refresh-paths, hence doing recursive refresh.");
            paths.add(new Pair(ContextRef.ROOT, AccessMode.RECURSIVE));
            FileRefresher.refresh(path, AccessMode.RECURSIVE);
            return;
        }
        if (!hasMonitorChanges) {
            log.debug("No file monitor, hence refreshing at least .git/-admin area.");
            paths.add(new Pair(Repository2.GIT_DIR_NAME, AccessMode.RECURSIVE));
            FileRefresher.refresh(path, AccessMode.RECURSIVE);
        }
        for (RefreshSpec refreshSpec : specs) {
            if (refreshSpec.isFull() || !hasMonitorChanges) {
                ContextRef relativePath = refreshSpec.getPath();
                AccessMode accessMode = refreshSpec.getMode();
                paths.add(new Pair(relativePath, accessMode));
                FileRefresher.refresh(FileUtils.resolvePath(path, relativePath), accessMode);
            }
        }
    }

    private static boolean shouldReport(@Nullable GitException gitException, boolean z) {
        if (gitException != null && !(gitException instanceof LocalChangesException)) {
            return gitException.getDetail() != null || !z;
        }
        return false;
    }
}
