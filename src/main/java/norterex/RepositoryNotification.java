/*
 * Shows a notice about one repository root and version, with its text and actions supplied by a
 * problem callback and a dismiss action added every time. When the callback handles an action, the
 * notice is hidden and removed at once; any other command goes to the base class. Dismissing
 * records the root and version in the reporter's database, then removes the notice. Showing posts
 * the notice to the manager and, with auto-hide set, also asks the manager to remove it after
 * AUTO_HIDE_DELAY.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A notice about a problem of a repository; dismissing it keeps it from being shown again for that repository.
 */
final class RepositoryNotification extends ActionItem {
  private static final int AUTO_HIDE_DELAY = 10000;

  private final RepositoryWarningReporter reporter;
  private final NotificationManager manager;
  private final ProblemCallback callback;
  private final boolean autoHide;
  private final Path root;
  private final String version;

  RepositoryNotification(@NotNull RepositoryWarningReporter reporter, @NotNull String id, @NotNull String tag, @Nullable String boundKey,
                         @NotNull String title, @NotNull NotificationLevel level, @Nullable ActionGroup group, boolean dismissible,
                         @NotNull NotificationManager manager, @NotNull ProblemCallback callback, boolean autoHide, @NotNull Path root,
                         @NotNull String version) {
    super(id, tag, boundKey, title, level, group, dismissible, manager);
    this.reporter = reporter;
    this.manager = manager;
    this.callback = callback;
    this.autoHide = autoHide;
    this.root = root;
    this.version = version;
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    callback.describe(builder, actions);
    actions.addDismiss();
  }

  @Override
  public void runAction(@NotNull String command) {
    if (callback.runAction(command, this)) {
      setVisible(false);
      manager.remove(this, 0);
    }
    else {
      super.runAction(command);
    }
  }

  @Override
  protected void onDismiss() {
    // Locks the reporter itself, so this database write is serialized with any other code that
    // synchronizes on the same reporter.
    synchronized (reporter) {
      reporter.database.add(root, version);
    }
    manager.remove(this, 0);
  }

  @Override
  public void show() {
    super.show();
    manager.post(this);
    if (autoHide) {
      manager.remove(this, AUTO_HIDE_DELAY);
    }
  }
}
