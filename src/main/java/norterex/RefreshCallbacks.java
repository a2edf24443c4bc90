package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Connects the refresh roots of a window's repositories with the window they are shown in; the application-wide
 * monitor settings stand for windows without a frame of their own.
 */
public class RefreshCallbacks implements CallbackExecutor {
  @Nullable private final WorkingTreeFrame frame;

  public RefreshCallbacks(@NotNull WorkingTreeFrame frame) {
    this.frame = frame;
  }

  protected RefreshCallbacks() {
    this.frame = null;
  }

  @Override
  public boolean isDisposed() {
    final Shell shell = frame != null ? frame.getShell() : null;
    return shell != null && shell.isDisposed();
  }
}
