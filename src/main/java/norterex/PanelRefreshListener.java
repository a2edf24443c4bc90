package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the progress of the model's refreshes in the status of the commit graph panel.
 */
final class PanelRefreshListener implements RefreshCallback {
  @NotNull private final CommitViewPanel panel;
  private boolean busy;
  @Nullable private String message;

  PanelRefreshListener(@NotNull CommitViewPanel panel) {
    this.panel = panel;
  }

  @Override
  public void onMessage(@NotNull String message, boolean minor) {
    this.message = message;
    panel.setStatus(busy, message);
  }

  @Override
  public void onBusyChanged(boolean busy) {
    this.busy = busy;
    if (!busy) {
      message = null;
    }
    panel.setStatus(busy, message);
  }
}
