/*
 * Fetches from the repository of the current view: it builds a pull task from the action's Git,
 * app and UI contexts and schedules it on the task queue under the title Fetch.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class FetchAllAction extends AbstractBranchAction {
  public FetchAllAction(ActionHost host) {
    super(host);
  }

  @Override
  protected void process(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    final PullTask task = new PullTask(context.getRepository(), null, false, false, false, actionContext.getGitContext(), actionContext.getAppContext(), actionContext.getEnvironment().getUiContext());
    final TaskOptions options = new TaskOptions("Fetch");
    actionContext.getTaskQueue().schedule(task, options);
  }
}
