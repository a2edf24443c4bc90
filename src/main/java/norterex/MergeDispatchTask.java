/*
 * Runs once the merge dialog is confirmed and turns the chosen MergeTarget into one executor job,
 * reading its dependencies from the fields of the owning MergePullRequestAction. SERVER schedules
 * a ServerMergeTask with the dialog's message, method and delete flag. CLOSE schedules a pull
 * request update that posts a comment, and LOCAL schedules a local merge command.
 */
package norterex;

class MergeDispatchTask extends BackgroundTask
{
  final MergePullRequestDialog dialog;
  final UiContext uiContext;
  final TaskOptions opts;

  MergeDispatchTask(MergePullRequestAction action, MergePullRequestDialog dialog, UiContext uiContext, TaskOptions opts) {
    this.action = action;
    this.dialog = dialog;
    this.uiContext = uiContext;
    this.opts = opts;
  }

  final MergePullRequestAction action;

  @Override
  protected void perform()
  {
    MergeTarget target = this.dialog.getMergeTarget();

    if(target == MergeTarget.SERVER)
    {
      String msg = this.dialog.getCommitMessage();
      MergeMethod method = this.dialog.getMergeMethod();
      boolean deleteSrcBranch = this.dialog.isSourceBranchDeleted();
      ServerMergeTask callback = new ServerMergeTask(this.action.context, this.action.serviceContext, msg, this.action.refresher, this.action.services, this.action.host.getServices(), this.action.appContext, method, this.uiContext, deleteSrcBranch);
      this.action.host.getExecutor().execute(callback, this.opts);
      return;
    }

    if(target == MergeTarget.CLOSE)
    {
      // CLOSE posts a fixed thank-you message through PullRequestUpdater, wrapped in a
      // DelegatingOperation bound to the pull request's project ref and the refresher.
      PullRequestUpdater c = new PullRequestUpdater(this.action.context, "Thanks. This pull request has been integrated manually.", this.action.services, this.action.pullRequestStore);
      DelegatingOperation d = new DelegatingOperation(this.action.serviceContext, this.action.context.getData().getProjectRef().get(), c, this.action.refresher, this.uiContext);
      this.action.host.getExecutor().execute(d, this.opts);
      return;
    }

    // Any target other than the three checked here fails this assertion before a local merge is
    // scheduled.
    Assertions.assertTrue(target == MergeTarget.LOCAL);

    PullRequestMergeCommand c = new PullRequestMergeCommand(this.action.context.getData(), this.action.serviceContext.getProvider(), Format.PROVIDER);
    this.action.host.getExecutor().execute(c, this.opts);
  }
}
