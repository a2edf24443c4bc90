/*
 * Base for actions on the commit view's branch selection. The final isEnabled requires a non-null
 * selection that passes the subclass filter isApplicableTo, and perform passes the selection,
 * model and contexts to executeOn.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * @see BranchSelection
 */
abstract class FileSelectionAction extends PatchActionBase {
  protected FileSelectionAction(ActionHost host) {
    super(host);
  }

  @Override
  protected final boolean isEnabled(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    final BranchSelection selection = context.getCommitView().getBranchSelection();
    return selection != null && isApplicableTo(selection);
  }

  @Override
  protected void perform(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    final BranchSelection selection = context.getCommitView().getBranchSelection();
    // The selection is read again here, so a null at execution time returns quietly instead of
    // reaching executeOn.
    if (selection == null) {
      return;
    }

    executeOn(selection, context.getModel(), context, actionContext);
  }

  /**
   * Accepts every non-null selection by default; subclasses narrow it.
   */
  protected boolean isApplicableTo(@NotNull BranchSelection selection) {
    return true;
  }

  protected abstract void executeOn(@NotNull BranchSelection selection, @NotNull Model model, @NotNull RepositoryViewState context, @NotNull ActionContext actionContext);
}
