/*
 * Fetch command for a selected remote: it builds a PullTask with all three boolean flags false and
 * schedules it under the label "Fetch". The static fetch method is also what performOnRemote
 * calls, passing the model as the repository reference.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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
  protected boolean isActive(@NotNull RepositoryViewState ctx, @Nullable ActionContext actionContext) {
    // Active only while the ref selection points at a remote; a null remote disables the action.
    return ctx.getRefSelection().getRemote() != null;
  }

  @Override
  protected void performOnRemote(@NotNull Model model, @NotNull RefStorage refs, @NotNull RepositoryViewState context, @NotNull ActionContext actionContext, @NotNull UiContext ui) {
    fetch(model, refs, actionContext, ui);
  }
}
