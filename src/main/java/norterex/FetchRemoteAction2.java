package norterex;

import org.jetbrains.annotations.NotNull;

public final class FetchRemoteAction2 extends AbstractBranchAction {
  public FetchRemoteAction2(ActionHost host) {
    super(host);
  }

  @Override
  protected void performOnRemote(@NotNull Model model, @NotNull RefStorage refs, @NotNull ActionContext2 context, @NotNull ActionContext actionContext, @NotNull UiContext ui) {
    final PullTask task = new PullTask(model, null, false, false, false, actionContext.getGitContext(), actionContext.getAppContext(), ui);
    final TaskOptions options = new TaskOptions("Fetch");
    actionContext.getTaskQueue().schedule(task, options);
  }
}
