/*
 * Handles refreshes for one monitored root by filtering a batch of actions, scanning them within a
 * scope chosen by the recursive flag, and passing the changed paths to a local change listener.
 * The listener also gets any common-root change and the admin root. The constructor hands root,
 * config, callbacks and executor to FileRefresher. process and openAdminDirectory override its
 * hooks, and opening the admin directory is delegated to AdminDirectoryLoader.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Refresh controller for a single monitored root.
 */
final class RefreshRoot extends FileRefresher {

  @NotNull
  private final Path root;
  @NotNull
  private final Path adminRoot;
  @NotNull
  private final Path commonRoot;
  private final boolean recursive;
  @NotNull
  private final SetFilter filter;
  @NotNull
  private final LocalChangeListener listener;

  public RefreshRoot (
    final @NotNull Path root,
    final @NotNull Path adminRoot,
    final @NotNull Path commonRoot,
    final boolean recursive,
    final @NotNull SetFilter filter,
    final @NotNull LocalChangeListener listener,
    final @NotNull MonitorConfig config,
    final @NotNull RefreshCallbacks callbacks,
    final @NotNull Executor executor)
  {
    super (root, config, callbacks, executor);

    this.root = root;
    this.adminRoot = adminRoot;
    this.commonRoot = commonRoot;
    this.recursive = recursive;
    this.filter = filter;
    this.listener = listener;
  }

  @Override
  @Nullable
  protected MonitorHandle openAdminDirectory(@NotNull Path root, @NotNull MonitorConfig config, @NotNull AdminChangeListener options) throws IOException {
    return AdminDirectoryLoader.openAdminDirectory(root, config, options);
  }

  @Override
  protected void process(Set actions) {
    // The filter runs before scanning, so the scan sees only the actions it keeps.
    actions = filter.filter(actions, recursive);
    final RootScope scope;
    // A recursive root is scanned alone, while a non-recursive root's scope also covers the common
    // root.
    if (recursive) {
      scope = new SingleRootScope(this.root);
    }
    else {
      scope = new NestedRootScope(this.root, this.commonRoot);
    }
    final RefreshResult result = RefreshScopes.scan(actions, scope, false);

    final boolean commonChanged = result.hasCommonChanges();

    // A new HashSet copies the paths, so the listener gets its own set.
    final Set paths = new HashSet(result.getPaths(true, false));
    // An empty batch with no common change returns early, so the listener is not called.
    if (!commonChanged && paths.size() == 0) {
      return;
    }

    listener.refresh(commonChanged, paths, adminRoot);
  }

  public boolean getRecursive() {
    return this.recursive;
  }

  @NotNull
  public Path getRoot() {
    return this.root;
  }
}
