/*
 * Starts the fetch chosen in the Fetch More dialog once it is confirmed, as a job on the command's
 * runner: either all branches of the remote, or just the branches selected in the dialog.
 */
package norterex;

import java.util.List;

class FetchMoreAction extends AbstractTask {

  FetchMoreAction(FetchMoreCommand command, FetchMoreDialog dialog, Model model, FetchRemote remoteBranch) {
    this.command = command;
    this.dialog = dialog;
    this.model = model;
    this.remoteBranch = remoteBranch;
  }

  final FetchMoreDialog dialog;
  final Model model;
  final FetchRemote remoteBranch;
  final FetchMoreCommand command;

  @Override
  protected void onOk() {
    TaskOptions options = new TaskOptions("Fetch More");
    // In fetch-all mode any branch selection in the dialog is ignored.
    if (dialog.isFetchAll()) {
      command.actionHost.getJobRunner().run(new FetchRemoteBranchOperation(model, remoteBranch), options);
    } else {
      List branches = dialog.getSelectedBranches();
      command.actionHost.getJobRunner().run(new FetchBranchesOperation(branches, model, remoteBranch), options);
    }
  }
}
