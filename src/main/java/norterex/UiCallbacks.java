package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the UI context of a background request into the monitor that loading an account reports to.
 */
final class UiCallbacks {
  private UiCallbacks() {
  }

  @NotNull
  static Monitor wrap(@Nullable UiContext uiContext) {
    return Monitors.of(uiContext);
  }
}
