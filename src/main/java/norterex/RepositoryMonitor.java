package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Manages local roots and their refresh implementation.
 */
public class RepositoryMonitor {
  private final static Logger LOG = LoggerFactory.getLogger ("norterex.log.refresh");

  /**
   * Raw map from RootSpec to RootControllers; at most one entry per spec.
   */
  private final Map /* RootSpec -> RootControllers */ controllers;
  private final LocalChangeListener listener;
  private final SetFilter filter;
  private final Executor executor;
  private final MonitorConfig settings;
  private final RefreshCallbacks callbacks;

  public RepositoryMonitor (
    final @NotNull LocalChangeListener listener,
    final @NotNull SetFilter filter,
    final @NotNull Executor executor,
    final @NotNull MonitorConfig settings,
    final @NotNull RefreshCallbacks callbacks)
  {
    this.controllers = new HashMap();
    this.listener = listener;
    this.filter = filter;
    this.executor = executor;
    this.settings = settings;
    this.callbacks = callbacks;
  }

  /**
   * Registers a root with the refresh manager. The root's file system will be monitored for changes,
   * and obtained changes will be reported to this refresh manager's listener.
   *
   * @param spec  {@link RootSpec} to register
   */
  public synchronized void register (
    final @NotNull RootSpec spec)
  {
    // Registering the same spec twice fails this check; startMonitoring tests the map first.
    Assertions.check(
      !this.controllers.containsKey(spec),
      () -> "containsKey",
      () -> "roots=" + spec.toString());

    final Path adminRoot = spec.getAdminRoot();
    final Path commonRoot = spec.getCommonRoot();
    final Path commonAdminRoot = spec.getCommonAdminRoot();

    final RefreshRoot mainController;
    RefreshRoot commonRootController = null;

    // With a common root, the main controller watches the common root. A second controller for the
    // common admin root exists only when resolveCommonRoot gives null and a common admin root is
    // set.
    if (commonRoot != null) {
      mainController = new RefreshRoot(commonRoot, commonRoot, adminRoot, false, filter, listener, this.settings, this.callbacks, this.executor);
      if (PathNodeFactory.resolveCommonRoot(commonRoot, adminRoot) == null && commonAdminRoot != null) {
        commonRootController = new RefreshRoot(commonAdminRoot, commonRoot, adminRoot, true, filter, listener, this.settings, this.callbacks, this.executor);
      }
    }
    else {
      mainController = new RefreshRoot(adminRoot, adminRoot, adminRoot, true, filter, listener, this.settings, this.callbacks, this.executor);
    }

    final RootControllers roots = new RootControllers(mainController, commonRootController);
    this.controllers.put(spec, roots);

    // Start the controllers on the executor.
    this.executor.execute(() -> {
      roots.mainController.start();
      if (roots.commonRootController != null) {
        roots.commonRootController.start();
      }
    });
  }

  /**
   * Removes a root that was previously registered, such that it will no longer be refreshed.
   *
   * @param spec  root to unregister
   */
  public synchronized void unregister (
    final @NotNull RootSpec spec)
  {
    // An unknown spec is ignored. The entry leaves the map at once, and disposal happens later on
    // the executor.
    final RootControllers controllers = (RootControllers) this.controllers.remove(spec);
    if (controllers == null) {
      return;
    }

    this.executor.execute(() -> {
      controllers.mainController.dispose();
      if (controllers.commonRootController != null) {
        controllers.commonRootController.dispose();
      }
    });
  }

  /**
   * Pauses refreshing of the given root.
   *
   * @param spec  root to pause
   */
  public synchronized void stop (
    final @NotNull RootSpec spec)
  {
    LOG.debug("Stop refreshing for " + spec.getRoot());

    final RootControllers controllers = (RootControllers) this.controllers.get(spec);
    if (controllers == null) {
      return;
    }

    controllers.mainController.pause();
    if (controllers.commonRootController != null) {
      controllers.commonRootController.pause();
    }
  }

  /**
   * Resumes refreshing the roots in paths. Returns the paths with recorded changes.
   *
   * @param spec  {@link RootSpec} to resume
   * @param pathsHint  paths that are included in the result in addition to the recorded changes
   */
  @NotNull
  public synchronized RefreshResult resume (
    final @NotNull RootSpec spec,
    final @NotNull Set /*Path*/ pathsHint)
  {
    LOG.debug("Resume refreshing for " + spec.getRoot());

    final RootControllers controllers = (RootControllers) this.controllers.get(spec);

    // pathsHint is copied, never modified. For an unknown spec only these paths are scanned.
    final Set /*Path*/ recursiveResumePaths = new HashSet(pathsHint);
    final Set /*Path*/ nonRecursiveResumePaths = new HashSet();
    boolean commonRootChanged = false;

    if (controllers != null) {
      final Set /*Path*/ mainPaths = controllers.mainController.pendingPaths();
      if (LOG.isDebugEnabled())
        LOG.debug("  mainPaths: " + mainPaths);
      (controllers.mainController.getRecursive() ? nonRecursiveResumePaths : recursiveResumePaths).addAll(mainPaths);

      if (controllers.commonRootController != null) {
        final Set /*Path*/ commonRootPaths = controllers.commonRootController.pendingPaths();
        if (LOG.isDebugEnabled())
          LOG.debug("  commonRootPaths: " + commonRootPaths);
        // The common root controller's pending paths only set the common-change flag; none of them
        // are returned.
        final RefreshResult r = RefreshScopes.scan(commonRootPaths, new SingleRootScope(controllers.commonRootController.getRoot()));
        commonRootChanged = r.hasCommonChanges();
      }
    }

    final Path root = spec.getRoot();
    final Path adminRoot = spec.getAdminRoot();
    final Path commonRoot = spec.getCommonRoot();

    // The nested scope starts at the common root when there is one, otherwise at the working tree
    // root.
    final RefreshResult recursive = RefreshScopes.scan(recursiveResumePaths, new NestedRootScope(commonRoot != null ? commonRoot : root, adminRoot)); // recursive, nested
    final RefreshResult nonRecursive = RefreshScopes.scan(nonRecursiveResumePaths, new SingleRootScope(adminRoot)); // non-recursive, single
    final Set paths = new HashSet(recursive.getPaths(false, false));
    paths.addAll(nonRecursive.getPaths(false, false));
    // The change flags are ORed and the paths are the union of both scans.
    return new RefreshResult(recursive.hasLocalChanges()  || nonRecursive.hasLocalChanges(),
                              recursive.hasCommonChanges() || nonRecursive.hasCommonChanges() || commonRootChanged,
                                paths);
  }

  /** Starts monitoring the working tree of the root, unless it is monitored already. */
  public synchronized void startMonitoring (
    final @NotNull RepositoryRoot root)
  {
    final RootSpec spec = toSpec(root);
    if (!this.controllers.containsKey(spec)) {
      register(spec);
    }
  }

  public void stopMonitoring (
    final @NotNull RepositoryRoot root)
  {
    unregister(toSpec(root));
  }

  /** Pauses refreshing of the root; its changes are recorded until it is resumed. */
  public void stop (
    final @NotNull RepositoryRoot root)
  {
    stop(toSpec(root));
  }

  /** Resumes the root and returns its recorded changes without those below the ignored relative paths. */
  @NotNull
  public MonitorEvents resume (
    final @NotNull RepositoryRoot root,
    final @NotNull Set /*ContextRef*/ ignoredRelatives)
  {
    final RefreshResult result = resume(toSpec(root), new HashSet());
    return new MonitorEvents(result, ignoredRelatives);
  }

  public synchronized boolean hasPendingEvents (
    final @NotNull Collection /*RepositoryRoot*/ roots)
  {
    for (final Object root : roots) {
      if (root == null) {
        continue;
      }
      // Null entries are skipped. A root is pending when either of its controllers has pending
      // paths.
      final RootControllers controllers = (RootControllers) this.controllers.get(toSpec((RepositoryRoot) root));
      if (controllers != null && (controllers.mainController.hasPendingPaths() || controllers.commonRootController != null && controllers.commonRootController.hasPendingPaths())) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  private static RootSpec toSpec (
    final @NotNull RepositoryRoot root)
  {
    // The common root is the working tree root and the common admin root is null, so register
    // never creates a second controller for such specs.
    return new RootSpec(root.getRoot(), RepositoryRefreshTask.findAdminRoot(root.getRoot()), root.getRoot(), null);
  }

  public boolean canRefresh (
    final Collection roots)
  {
    // Returns false when disabled or paused, when any root has no controllers, or when any
    // controller is busy. An empty collection gives true.
    try {
      if (!this.settings.isEnabled() || this.settings.isPaused()) {
        return false;
      }

      for (Iterator iterator = roots.iterator(); iterator.hasNext();) {
        final RootSpec root = (RootSpec)iterator.next();
        final RootControllers controllers = (RootControllers) this.controllers.get(root);
        if (controllers == null) {
          LOG.warn("No controllers registered for " + root + ".");
          return false;
        }

        if (!controllers.mainController.isIdle() || (controllers.commonRootController != null && !controllers.commonRootController.isIdle())) {
          return false;
        }
      }

      return true;
    }
    catch (IOException ioException) {
      LOG.warn(ioException.getMessage(), ioException);
      return false;
    }
  }

  /**
   * Triggers a refresh of all roots that are part of the provided paths. (As admin or common paths.)
   *
   * @param paths paths for the roots to refresh
   */
  public synchronized void refreshPaths (
    final List /* Path */ paths)
  {
    // First determine all involved controllers, only then trigger the refreshes.
    final List controllers = new ArrayList();

    for (final Iterator /*Path*/ iterator = paths.iterator(); iterator.hasNext();) {
      final Path path = (Path) iterator.next();

      for (final Iterator iterator2 = this.controllers.keySet().iterator(); iterator2.hasNext();) {
        final RootSpec each = (RootSpec) iterator2.next();
        // Each path matches at most the first spec with that common or admin root. The same
        // controller can be collected more than once.
        if (Objects.equals(each.getCommonRoot(), path) || Objects.equals(each.getAdminRoot(), path)) {
          final RootControllers eachControllers = (RootControllers) this.controllers.get(each);
          final List eachControllersList = new ArrayList();
          eachControllersList.add(eachControllers.mainController);
          if (eachControllers.commonRootController != null) {
            eachControllersList.add(eachControllers.commonRootController);
          }
          controllers.addAll(eachControllersList);
          break;
        }
      }
    }

    final FileRefresher [] controllersArray = (FileRefresher [])controllers.toArray(new FileRefresher [0]);

    // Then trigger.
    for (final Iterator /*Path*/ iterator = paths.iterator(); iterator.hasNext();) {
      final Path path = (Path) iterator.next();
      // Every path is dispatched to all collected controllers, not only to those of its own root.
      RefreshScopes.dispatch(path, controllersArray);
    }
  }

  /**
   * Triggers a refresh of all roots registered with this refresh manager.
   */
  public void refreshAll () {
    for (final Iterator /*RootSpec*/ iterator = this.controllers.keySet().iterator(); iterator.hasNext();) {
      final RootSpec each = (RootSpec) iterator.next();
      final RootControllers controllers = (RootControllers)this.controllers.get(each);
      controllers.mainController.refreshNow();
      if (controllers.commonRootController != null) {
        controllers.commonRootController.refreshNow();
      }
    }
  }
}
