package norterex;

import java.nio.file.Path;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Callback interface for local change reports. Methods of this class may be called from various threads.
 */
public interface LocalChangeListener
{
  /**
   * Notification about potential changes within the refreshed root.
   *
   * @param commonObjects whether changes of the common directory have been detected
   * @param paths set of Paths with detected changes
   * @param adminRoot the admin root of the reporting controller
   */
  void refresh (
    final boolean commonObjects,
    final @NotNull Collection /* Path */ paths,
    final @Nullable Path adminRoot);
}
