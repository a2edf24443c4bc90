/*
 * A background task that the squash dialog holds as an extra action. It reads the dialog's message
 * and authorship, and passes the range from firstCommit to the list's last entry to the owner's
 * createSquashCommit. The resulting job goes to refreshSink under the title "Squash Commits".
 */
package norterex;

import java.util.List;

class SquashCommitAction extends BackgroundTask {
  final SquashDialog dialog;
  final RefreshSink refreshSink;
  final GraphCommitInfo firstCommit;
  final List commits;
  final AbstractCommitSquasher owner;

  SquashCommitAction(final AbstractCommitSquasher owner, final SquashDialog dialog, final RefreshSink refreshSink, final GraphCommitInfo firstCommit, final List commits) {
    this.owner = owner;
    this.dialog = dialog;
    this.refreshSink = refreshSink;
    this.firstCommit = firstCommit;
    this.commits = commits;
  }

  @Override
  protected void run() {
    // A null message fails the assertion, while a null authorship is passed through unchanged.
    final String message = Assertions.assertNotNull(dialog.getMessage());
    final PersonIdent authorship = dialog.getAuthorship();
    final TaskContext context = owner.context;
    refreshSink.refresh(owner.createSquashCommit(firstCommit, (GraphCommitInfo) commits.getLast(), message, authorship, context), new TaskOptions("Squash Commits"));
  }
}
