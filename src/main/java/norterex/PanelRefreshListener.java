package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the progress of the model's refreshes in the status of the commit graph panel; refreshes report from their
 * own thread, the panel is updated on the UI thread.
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
    showStatus();
  }

  @Override
  public void onBusyChanged(boolean busy) {
    this.busy = busy;
    if (!busy) {
      message = null;
    }
    showStatus();
  }

  private void showStatus() {
    final boolean busyNow = busy;
    final String messageNow = message;
    UiThread.asyncExec(() -> panel.setStatus(busyNow, messageNow));
  }
}
