/*
 * Stashes the file selection through StashSupport, which both decides enablement and performs the
 * stash with the task queue, preferences and UI context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class StashAction extends PatchActionBase {
  public StashAction(ActionHost host) {
    super(host);
  }

  @Override
  protected boolean isEnabled(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    return StashSupport.canStash(context.getFileSelection());
  }

  @Override
  protected void perform(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    StashSupport.stash(context.getFileSelection(), actionContext.getTaskQueue(), actionContext.getAppContext().getPreferences(), getUiContext());
  }
}
