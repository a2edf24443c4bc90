package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A job that refreshes the status of the repositories below a root.
 */
public interface RefreshJob extends Job {
  /** The root the refreshed repositories lie in. */
  @NotNull
  Path getRoot();

  /** The repositories found below the root, as refresh entries. */
  @NotNull
  Collection getEntries();

  /** Refreshes all repositories below the root. */
  void refreshLocal(@NotNull ClientEnvironmentFactory context, @NotNull ProgressReporter reporter) throws GitException;

  /** Refreshes the given changed paths (refresh events) of the repositories below the root. */
  void refreshLocal(@NotNull Set paths, @NotNull RefreshProvider provider, boolean expanded, @NotNull Cancellable cancellable,
                    @NotNull ClientEnvironmentFactory context, @NotNull ProgressReporter reporter) throws GitException;

  /** Where the search for the Git directories of the repositories stops. */
  @NotNull
  RefreshSettings getSettings();

  /** The working trees that are to be watched for changes. */
  @NotNull
  WatchedRoots getScope();

  /** Walks the status tree from the node at the path down, handing each node's entries that pass the filter to the visitor. */
  void visitNodes(@NotNull ContextRef path, @NotNull StatusVisitor visitor, @NotNull NodeFilters filter);
}
