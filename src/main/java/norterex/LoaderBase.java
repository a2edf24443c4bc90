package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The task queue of the working tree window: runs the tasks, jobs and commands on its repositories one after the
 * other in the background, hands their results to the UI thread and has the changes of the touched repositories read
 * anew.
 */
abstract class LoaderBase extends TaskQueueBase {
  private static final Logger LOG = LoggerFactory.getLogger("norterex.wt.tasks");

  @NotNull
  private final OutputTab output;
  @NotNull
  private final RepositoryPanel panel;
  @NotNull
  private final ChangeSourceProvider changeSources;
  @NotNull
  private final RepositoryContainer frame;

  protected LoaderBase(@NotNull OutputTab output, @NotNull ExecutionSettings settings, @NotNull MarkerListener markers,
                       @NotNull RepositoryPanel panel, @NotNull RepositoryContainer frame, @NotNull ChangeSourceProvider changeSources) {
    super(LOG, "Working tree tasks", settings);
    this.output = output;
    this.panel = panel;
    this.changeSources = changeSources;
    this.frame = frame;
  }

  /** The environment for a command that runs on its own, with the runner it came with, if any. */
  protected abstract ClientEnvironmentFactory createSimpleLoader(@Nullable CommandRunner executor);

  protected abstract ClientEnvironmentFactory createLoader(@NotNull Job task);

  @Override
  public void enqueueCommand(@NotNull RepositoryTask task) {
    runAndRefresh(task);
  }

  /** Runs the job and has the repositories it touched read anew. */
  private void runAndRefresh(@NotNull Job task) {
    // Jobs run in queue order. A cancelled job is only logged at debug level, and a GitException
    // goes to report. The refresh happens in runJob either way.
    submit(() -> {
      try {
        deliver(runJob(task));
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
        // Runs without a runner, progress or cancel token. Unlike a job, it has no repositories
        // refreshed afterwards.
        deliver(command.run(createSimpleLoader(null), Progress.NONE, CancelToken.NONE, settings.getUiContext()));
      } catch (CancelledException ex) {
        LOG.debug("cancelled: " + command);
      } catch (RequestCancelledException | GitException ex) {
        report(ex);
      }
    });
  }

  @Override
  public void refreshChangedRoots(@NotNull Job job, @NotNull RefreshRequest request) {
    runAndRefresh(job);
  }

  @Override
  public boolean isBusy() {
    // The queue also counts as busy while the panel isn't idle.
    return super.isBusy() || !panel.isIdle();
  }

  @Nullable
  private Result runJob(@NotNull Job job) throws GitException {
    // Seeded with the job's targets; the notifier adds every repository a node reports during
    // execute. Both the notifier and the refresh lock the set, so a late notification can't change
    // it while it is walked.
    final Set<Object> changed = new LinkedHashSet<>(job.getTargets());
    final ModelNotifier notifier = (node, mode, recursive) -> {
      synchronized (changed) {
        changed.add(node.getRepo());
      }
    };
    try {
      return job.execute(createLoader(job), output.createSink(), notifier, Progress.NONE, CancelToken.NONE);
    } finally {
      synchronized (changed) {
        refresh(changed);
      }
    }
  }

  // the targets are the roots of the repositories or the repositories themselves
  private void refresh(@NotNull Set<?> targets) {
    final List<FileStatus> repositories = new ArrayList<>();
    for (Object target : targets) {
      // Targets that are neither a Path nor a RepoRef are skipped.
      final Path root = target instanceof Path path ? path : target instanceof RepoRef repo ? repo.getPath() : null;
      if (root != null) {
        // the window keeps the loaded state by its own repository entries
        FileStatus open = new FileStatus(String.valueOf(root.getFileName()), root, false);
        for (RepositoryTab tab : frame.getRepositoryTabs()) {
          for (FileStatus repository : tab.getRepositories()) {
            if (repository.getPath().equals(root)) {
              open = repository;
            }
          }
        }
        repositories.add(open);
      }
    }
    // No refresh is asked for when no target gave a root.
    if (!repositories.isEmpty()) {
      changeSources.refresh(repositories);
    }
  }

  private void deliver(@Nullable Result result) {
    if (result != null) {
      // handleSuccess runs through the settings' executor; a null result delivers nothing.
      settings.execute(result::handleSuccess);
    }
  }
}
