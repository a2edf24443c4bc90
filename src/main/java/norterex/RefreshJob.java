package norterex;

import java.nio.file.Path;
import java.util.Collection;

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
}
