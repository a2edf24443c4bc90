package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Redraws the commit graph once the overlaps of its commits are computed, and reports a failed computation.
 */
final class LoadingCallback implements OverlapCallback {
  @NotNull private final CommitViewPanel panel;
  @NotNull private final UiContext uiContext;

  LoadingCallback(@NotNull CommitViewPanel panel, @NotNull UiContext uiContext) {
    this.panel = panel;
    this.uiContext = uiContext;
  }

  @Override
  public void onResult(GitException exception) {
    Dialogs.showError("logOverlapFailed", "Log", "Could not compute the overlapping commits.", exception.getMessage(), false, uiContext);
  }

  @Override
  public void onComplete() {
    panel.refreshGraph();
  }
}
