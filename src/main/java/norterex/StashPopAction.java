/*
 * Pops a stash through StashPopSupport and is always enabled.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class StashPopAction extends PatchActionBase {
  public StashPopAction(ActionHost host) {
    super(host);
  }

  @Override
  protected boolean isEnabled(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    return true;
  }

  @Override
  protected void perform(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    // Any selected item sets the background flag; one selected item gives true, none gives false.
    final boolean isInBackground = context.getSelectedItems().size() > 0;
    StashPopSupport.pop(context.getModel(), isInBackground, actionContext.getTaskQueue(), getUiContext());
  }
}
