package norterex;

import org.jetbrains.annotations.NotNull;

/**
* Fetch repository
*
*/
public final class FetchAction extends AbstractBranchAction {
  public static void fetch(@NotNull RepoRef repoRef, @NotNull RefStorage refs, @NotNull ActionContext actionContext, @NotNull UiContext ui) {
    final PullTask task = new PullTask(repoRef, refs, false, false, false, actionContext.getGitContext(), actionContext.getAppContext(), ui);
    final TaskOptions options = new TaskOptions("Fetch");
    actionContext.getTaskQueue().schedule(task, options);
  }

  public FetchAction(ActionHost host) {
    super(host);
  }

  @Override
  protected void performOnRemote(@NotNull Model model, @NotNull RefStorage refs, @NotNull ActionContext2 context, @NotNull ActionContext actionContext, @NotNull UiContext ui) {
    fetch(model, refs, actionContext, ui);
  }
}
