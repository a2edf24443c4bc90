package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Connects the refresh roots of a window's repositories with the window they are shown in.
 */
public final class RefreshCallbacks {
  @NotNull private final WorkingTreeFrame frame;

  public RefreshCallbacks(@NotNull WorkingTreeFrame frame) {
    this.frame = frame;
  }
}
