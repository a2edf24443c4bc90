package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the tasks and commands of a window one after another in the background; after a job it refreshes the files
 * the job reported as changed.
 */
abstract class AbstractRefreshWorker extends TaskQueueBase {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.refresh.worker");

    @NotNull protected final CommandOutputSink output;

    protected AbstractRefreshWorker(@NotNull ProgressJobQueue jobQueue, @NotNull ExecutionSettings executionSettings, @NotNull CommandOutputSink output) {
        super(LOG, "Refresh worker", executionSettings);
        this.output = output;
    }

    /** The refresh to run after the job, for the working tree roots it touched. */
    protected abstract RefreshWork createTask(Set set, Job job);

    protected abstract ClientEnvironmentFactory createCommandEnvironmentFactory(RepositoryCommand command);

    protected abstract ClientEnvironmentFactory createEnvironmentFactory(Job job);

    @Override
    public void enqueueCommand(@NotNull RepositoryTask task) {
        submit(() -> {
            try {
                deliver(runJob(task, false, Progress.NONE, CancelToken.NONE));
            } catch (CancelledException ex) {
                LOG.debug("cancelled: " + task);
            } catch (GitException ex) {
                report(ex);
            }
        });
    }

    @Override
    public void enqueueRepositoryCommand(@NotNull RepositoryCommand command) {
        submit(() -> {
            try {
                deliver(command.run(createCommandEnvironmentFactory(command), Progress.NONE, CancelToken.NONE, settings.getUiContext()));
            } catch (CancelledException ex) {
                LOG.debug("cancelled: " + command);
            } catch (RequestCancelledException | GitException ex) {
                report(ex);
            }
        });
    }

    /** Runs the job, then refreshes its roots; a full refresh rereads each root completely. */
    @Override
    public void refreshChangedRoots(@NotNull Job job, @NotNull RefreshRequest request) {
        submit(() -> {
            try {
                deliver(runJob(job, request.isFullRefresh(), Progress.NONE, CancelToken.NONE));
            } catch (CancelledException ex) {
                LOG.debug("cancelled: " + job);
            } catch (GitException ex) {
                report(ex);
            }
        });
    }

    private void deliver(@Nullable Result result) {
        if (result != null) {
            UiThread.asyncExec(() -> result.handleSuccess(settings.getUiContext()));
        }
    }

    /** Runs the job, then refreshes the files it reported as changed below its roots, or all of each root for a full refresh. */
    @Nullable
    protected Result runJob(@NotNull Job job, boolean fullRefresh, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        final Database<Path, RefreshSpec> changes = Database.create();
        final ModelNotifier notifier = (node, mode, recursive) -> {
            synchronized (changes) {
                changes.add(node.getRepo().getPath(), new RefreshSpec(FilePath.of(node.getPath().getPath()), mode, recursive));
            }
        };
        for (Object target : job.getTargets()) {
            final Path root = target instanceof RepoRef repo ? repo.getPath() : (Path) target;
            changes.addRoot(root);
            if (fullRefresh) {
                changes.add(root, new RefreshSpec(FilePath.ROOT, AccessMode.RECURSIVE, true));
            }
        }
        // the windows refresh the roots after the job, not while it writes them
        changes.keys().forEach(FileRefresher::pause);
        final Result result;
        try {
            result = job.execute(createEnvironmentFactory(job), output, notifier, progress, cancelToken);
        } finally {
            changes.keys().forEach(FileRefresher::resume);
        }
        final Result refreshed = createTask(changes.keys(), job).run(changes, progress, cancelToken);
        return result != null ? result : refreshed;
    }
}
