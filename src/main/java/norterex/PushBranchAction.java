/*
 * Passes the single selected entry to BranchOperations.start with the head slot null, the reverse
 * of the pull action's arguments.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PushBranchAction extends FilteredAction {
  public PushBranchAction(ActionHost host) {
    super(host);
  }

  @Override
  protected boolean matches(@NotNull FilterTarget selection) {
    // Needs exactly one selected entry that holds a state from FileStateSets.PRIMARY.
    return selection.hasSelection() && selection.isSingleSelection() && selection.containsAnyState(FileStateSets.PRIMARY);
  }

  @Override
  protected void perform(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    BranchOperations.start(context.getFileSelection().getSelectedEntry(), null, actionContext.getAppContext().getMainWindow(), actionContext.getTaskQueue(), getUiContext());
  }
}
