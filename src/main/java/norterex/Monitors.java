package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the progress monitors of work that is started for a window.
 */
final class Monitors {
  private Monitors() {
  }

  /** A window has no progress display of its own: the monitor takes the progress without showing it. */
  @NotNull
  static Monitor of(@Nullable UiContext uiContext) {
    return Monitor.of(Progress.NONE);
  }
}
