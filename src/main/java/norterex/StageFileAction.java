/*
 * Hands the selected branch, the model, the view's ref snapshot and the contexts to
 * PushHelper.push.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class StageFileAction extends FileSelectionAction {
  public StageFileAction(ActionHost host) {
    super(host);
  }

  @Override
  protected boolean isApplicableTo(@NotNull BranchSelection selection) {
    Branch branch = selection.getBranch();
    // Accepts local or remote branches; a branch that is neither is rejected.
    return branch.isLocal() || branch.isRemote();
  }

  @Override
  protected void executeOn(@NotNull BranchSelection selection, @NotNull Model model, @NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    PushHelper.push(selection.getBranch(), model, context.getRefSnapshot(), actionContext, getUiContext());
  }
}
