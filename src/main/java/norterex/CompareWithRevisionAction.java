/*
 * Compares the selected branch against the node handle fixed at construction by passing it, with
 * the action, app and UI contexts, to RevisionComparer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CompareWithRevisionAction extends FileSelectionAction {
  @NotNull
  private final NodeHandle target;

  public CompareWithRevisionAction(@NotNull NodeHandle target, ActionHost host) {
    super(host);
    this.target = target;
  }

  @Override
  protected boolean isApplicableTo(@NotNull BranchSelection selection) {
    // Enabled only for writable selections whose branch has an upstream; a read-only selection or
    // one without an upstream disables it.
    return !selection.isReadOnly() && selection.getBranch().hasUpstream();
  }

  @Override
  protected void executeOn(@NotNull BranchSelection selection, @NotNull Model model, @NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    RevisionComparer.compare(selection.getBranch(), model, target, actionContext, actionContext.getAppContext(), getUiContext());
  }
}
