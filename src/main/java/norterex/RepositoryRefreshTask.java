/*
 * Carries one refresh of a repository root: a list of paths, where an empty list means the whole
 * root, plus the collaborators needed to run it and an optional finish action. perform decides
 * whether a refresh is due: always for an unavailable repository, otherwise when the progress
 * checker says so. It then runs the start runnable and a full or incremental local refresh,
 * reconciles the status cache with the job's entries on the UI executor, and finally runs the
 * finish action. merge joins two tasks of the same job by concatenating their paths and OR-ing
 * their progress checkers. Refresh failures leave as GitExceptions, shown in a dialog when a
 * parent is given.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task to be executed by the refresh thread. Such a task can be cancelled and merged with other tasks.
 */
final class RepositoryRefreshTask implements Cancellable {
  public static final String REFRESHING_MESSAGE = I18n.translate("Refreshing");
  private static final Logger LOG = LoggerFactory.getLogger ("norterex.refresh.thread");

  private final RefreshJob task;
  private final Collection paths;
  private final boolean expanded;
  private final ClientEnvironmentFactory context;
  private final Task finishAction;
  private final ErrorReporter errorReporter;
  private final RefreshProvider provider;
  @NotNull
  private final WorktreeManager statusCache;
  private final UiContext dialogParent;
  @NotNull
  private final CallbackExecutor uiExecutor;
  private final RepositoryProgressChecker progressChecker;

  private boolean cancelled;

  @NotNull
  public static Path findAdminRoot (Path root) {
    final Path adminRoot = Repository2.findGitDir(root, GitClient.getHome());
    if (adminRoot == null) {
      LOG.warn("Could not detect admin root for repository at '" + root + "'");
      return root;
    }
    return adminRoot;
  }

  public RepositoryRefreshTask (
    final @NotNull RefreshJob task,
    final @NotNull Collection paths,
    final boolean expanded,
    final @NotNull ClientEnvironmentFactory context,
    final @Nullable Task finishAction,
    final @NotNull RepositoryProgressChecker progressChecker,
    final @NotNull ErrorReporter errorReporter,
    final @NotNull RefreshProvider provider,
    final @NotNull WorktreeManager statusCache,
    final @NotNull CallbackExecutor uiExecutor,
    final @Nullable UiContext dialogParent)
  {
    this.task = task;
    // The caller's collection is copied, so later changes to it do not reach this task; getPaths
    // exposes the copy read-only.
    this.paths = new ArrayList(paths);
    this.expanded = expanded;
    this.context = context;
    this.finishAction = finishAction;
    this.progressChecker = progressChecker;
    this.errorReporter = errorReporter;
    this.provider = provider;
    this.statusCache = statusCache;
    this.dialogParent = dialogParent;
    this.uiExecutor = uiExecutor;
  }

  @Override
  public boolean isCancelled() {
    return cancelled;
  }

  @Override
  public String toString() {
    // Display name of the root and the number of paths, e.g. "repo (3)" for a task holding three
    // paths.
    return NioFiles.displayName(task.getRoot()) + " (" + getPaths().size() + ")";
  }

  @SneakyThrows
  public void perform (
    final @NotNull Runnable startRunnable,
    final @NotNull ProgressReporter reporter)
  {
    final Collection paths = getPaths();

    if (LOG.isDebugEnabled()) {
      LOG.debug("Processing task " + task + ": " + paths);
    }

    final Path root = task.getRoot();

    TraceLog.record("SgProjectRefreshTask.perform of " + paths.size() + " paths for " + root);

    try {
      if (paths.isEmpty()) {
        // Complete file refresh of everything below the root directory.

        LOG.debug(" ... empty ");

        if (!RepositoryAvailability.isAvailable(root, false, task.getSettings()) ||
            progressChecker.handleRepositoryInProgress(root)) {
          LOG.debug(" ... performing start-runnable.");
          startRunnable.run();

          try {
            // A GitException is wrapped into RefreshFailure so the outer catch turns it into a
            // reported GitException. A CancelledException is rethrown untouched, so cancellation
            // is never shown as an error.
            task.refreshLocal(context, reporter);
          }
          catch (CancelledException ex) {
            throw ex;
          }
          catch (GitException ex) {
            throw new RefreshFailure (ex);
          }
        }
      }
      else {
        // Incremental refresh.
        final RootScope scope;
        // A root that is itself an admin directory is scanned as a single scope. Otherwise the
        // scope spans the root and its admin root, which findAdminRoot replaces with the root
        // itself when none is found.
        if (Repository2.isAdminDir (root, task.getSettings().getConfig()))
          scope = new SingleRootScope(root);
        else
          scope = new NestedRootScope(root, findAdminRoot(root));
        final RefreshResult result = RefreshScopes.scan(paths, scope, true);

        {
          // An unavailable repository is always refreshed, otherwise the progress checker decides.
          boolean refresh = !RepositoryAvailability.isAvailable(root, false, task.getSettings()) ||
                            progressChecker.handleRepositoryInProgress(root);

          if (refresh) {
            // Refresh locally.
            final Set expandedPaths = new HashSet(result.getPaths(true, true));

            // Local or common changes add an event for the root itself, so the refresh covers the
            // root even when the scan expanded no single path.
            if (result.hasLocalChanges() || result.hasCommonChanges())
              expandedPaths.add(new RefreshEvent(ContextRef.ROOT, AccessMode.DEFAULT));

            // When nothing is left to refresh, the start runnable is not run either, so callers
            // see start only when work really begins.
            if (!expandedPaths.isEmpty()) {
              LOG.debug(" ... performing start-runnable.");
              startRunnable.run();

              LOG.debug(" ... starting local refresh.");
              reporter.setText(REFRESHING_MESSAGE);
              // This task is passed along as the Cancellable, so its cancelled flag is what the
              // refresh can see.
              task.refreshLocal(expandedPaths, provider, true, this, context, reporter);
            }
            else {
              LOG.debug(" ... expanded paths are empty.");
              TraceLog.record(" ... empty");
            }
          }
        }
      }

      // Update the status cache.
      UiThread.runNow(() -> {
        // The roots the cache has registered under the job's scope. Each root matched by an entry
        // is taken out of this set, so whatever remains after the loop is stale and gets closed.
        final Set registeredRoots = new HashSet(statusCache.findRegistered(task.getScope().getPaths(), true));

        for (final RefreshEntry entry : (Collection<RefreshEntry>) task.getEntries()) {
          final Path path = entry.getPath();

          // remove returns false for an entry root not registered yet, so that root is opened
          // before its status is set.
          if (!registeredRoots.remove(path))
            statusCache.openRoot(path);

          // The status count includes unchanged files and submodules as well as modified files of
          // the entry's directory.
          statusCache.updateStatus(entry, countChanges(task, entry.getFilePath(), true));
        }

        // The task's own root is never closed here, even when no entry names it.
        registeredRoots.remove(root);

        // Now close the remaining roots.
        for (final Path path : (Set<Path>) registeredRoots) {
          statusCache.closeRoot(path);
        }
      }, uiExecutor);

      // The finish action runs only after a refresh without an exception; each catch below
      // rethrows before reaching it.
      if (finishAction != null) {
        LOG.debug(" ... performing finish-runnable.");

        finishAction.run();
      }
    }
    catch (final RefreshInterrupted ex) {
      // An interrupted refresh is reported as a cancellation rather than as a failure.
      throw new CancelledException(ex);
    }
    catch (final RefreshFailure ex) {
      final Throwable cause = ex.getCause();
      // The details of a Git cause carry over to the new exception; any other cause gives null
      // details.
      GitException newEx = new GitException (ex, cause instanceof GitException ? ((GitException)cause).getDetails() : null);
      final Collection entries = task.getEntries();

      // Fail quietly when an invalid repository has been refreshed.
      if (RepositoryException.isFatal(ex) && (entries.size() == 0 || entries.size() == 1 && ((RefreshEntry) entries.iterator().next()).getState() == RepoState.DELETED)) {
        // A fatal error with no entries, or with a single entry in state DELETED, still propagates
        // but shows no dialog.
        throw newEx;
      }

      // The dialog opens later on the UI executor. When it closes, an authentication failure as
      // the cause also triggers an EXECUTABLE error report.
      if (dialogParent != null) {
        // Show an error dialog to alert the user.
        UiThread.runLater(() -> ErrorDialog.show (newEx, "Refreshing", false, dialogParent).onClose(
          result -> {
          if (cause instanceof AuthException && ((AuthException)cause).isAuthFailure())
            errorReporter.report(ErrorKind.EXECUTABLE, dialogParent);
        }), uiExecutor);
      }

      throw newEx;
    }
  }

  /**
   * Cancels this task.
   * <p>
   * Can be called from any thread.
   */
  public void cancel() {
    synchronized (this) {
      cancelled = true;
    }
  }

  /**
   * Merges this task with another one, returns a combined task that is equivalent with both.
   *
   * @param another  another task for the same root
   *
   * @return  merged task
   */
  public RepositoryRefreshTask merge (
    final RepositoryRefreshTask another)
  {
    // Both tasks must hold the identical job object. The merged task keeps this task's expanded
    // flag, context, finish action and UI collaborators; those of the other task are dropped.
    Assertions.check (another.task == task);

    // Paths are concatenated without removing duplicates, e.g. [a, b] merged with [b] gives [a, b,
    // b].
    final Collection entries = new ArrayList();
    entries.addAll (getPaths());
    entries.addAll (another.getPaths());

    return new RepositoryRefreshTask (task, entries, expanded, context, finishAction,
      new RepositoryProgressChecker() {
        public boolean handleRepositoryInProgress(Path path) {
          // Both checkers are always called, with no short-circuit, so each can handle the
          // in-progress repository; the merged answer is true if either one says true.
          final boolean thisProgress = progressChecker.handleRepositoryInProgress(path);
          final boolean otherProgress = another.progressChecker.handleRepositoryInProgress(path);
          return thisProgress || otherProgress;
        }
      }, errorReporter, provider, statusCache, uiExecutor, dialogParent);
  }

  public RefreshJob getTask() {
    return task;
  }

  public Collection getPaths() {
    return Collections.unmodifiableCollection(paths);
  }

  public boolean getExpanded() {
    return expanded;
  }

  /**
   * Visits the job's nodes and counts files only in the node whose file path equals path; every
   * other node makes the visitor return false. Submodules always count, unchanged files count only
   * when countUnchanged is set, and otherwise only modified kinds count. For example, one
   * modified, two unchanged and one submodule file give 4 with countUnchanged and 2 without.
   */
  private static int countChanges (final @NotNull RefreshJob task, final @NotNull ContextRef path, final boolean countUnchanged) {
    final Counter counter = new Counter();

    task.visitNodes(path, (node, list, otherEntries, parent) -> {
        if (!Objects.equals(((StatusNode) node).getNode().getFilePath(), path))
          return false;

        for (WorkingTreeFile e : list) {
          final FileState changeKind = e.getChangeType();

          // Submodules are always counted.
          if (SubmoduleState.isSubmodule(e.getState()))
            counter.increment();
          else
          if (changeKind == FileState.NONE) {
            if (countUnchanged)
              counter.increment();
          }
          else
          if (FileState.isModified(changeKind))
            counter.increment();
        }

        return true;
    }, NodeFilters.ALL);

    return counter.value();
  }
}
