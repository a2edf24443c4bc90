/*
 * Opens DiffViewer for the selected branch with the model and action context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ShowDiffAction extends FileSelectionAction {
  public ShowDiffAction(ActionHost host) {
    super(host);
  }

  @Override
  protected boolean isApplicableTo(@NotNull BranchSelection selection) {
    // Only local branches qualify; any branch that is not local leaves the action disabled.
    return selection.getBranch().isLocal();
  }

  @Override
  protected void executeOn(@NotNull BranchSelection selection, @NotNull Model model, @NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    DiffViewer.show(selection.getBranch(), model, actionContext);
  }
}
