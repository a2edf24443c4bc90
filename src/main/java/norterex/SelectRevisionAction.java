/*
 * Moves the navigator to the object id that the model's ref state resolves for the selected
 * branch; with the inherited filter, any non-null selection enables it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SelectRevisionAction extends FileSelectionAction {
  public SelectRevisionAction(ActionHost host) {
    super(host);
  }

  @Override
  protected void executeOn(@NotNull BranchSelection selection, @NotNull Model model, @NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    actionContext.getNavigator().select(model.getRefState().resolveObjectId(selection.getBranch()));
  }
}
