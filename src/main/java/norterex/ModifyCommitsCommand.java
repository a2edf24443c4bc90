/*
 * Starts a step-by-step rebase from the selected commit. After the user confirms, it records a
 * tracking event named from trackingPrefix and hands the commit id and repository to RebaseRunner.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

public final class ModifyCommitsCommand {
  private final ActionEnvironment app;
  private final AppContext window;
  private final String trackingPrefix;

  public ModifyCommitsCommand(@NotNull ActionEnvironment app, @NotNull AppContext window, String trackingPrefix) {
    this.app = app;
    this.window = window;
    this.trackingPrefix = trackingPrefix;
  }

  /**
   * Applicable whenever the selection yields a commit, matching the early return in modify.
   */
  public boolean isApplicable(@NotNull SelectedCommits selection) {
    return selection.getCommit() != null;
  }

  public void modify(@NotNull SelectedCommits selection) {
    final GraphCommitInfo commit = selection.getCommit();
    if (commit == null) {
      return;
    }
    // Repository and id are captured before the dialog opens, so the confirm callback does not
    // consult the selection again.
    final Model model = commit.getRepository();
    final ObjectId commitId = commit.getId();
    ConfirmDialog.show("sgHistoryModifyConfirm", ActionKeys.defaults(), "Do you want to modify the commits?", "This allows you to step by step walk from the selected commit to HEAD and modify them by amend-committing.", "Modify", this.window.getIcon(), "modifyCommit", this.app.getSettings(), () -> {
      this.window.getTracker().track(this.trackingPrefix + ".modify");
      RebaseRunner.start(commitId, model, app, window);
    });
  }
}
