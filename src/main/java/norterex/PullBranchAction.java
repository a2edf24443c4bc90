/*
 * Starts a branch operation for the current head when it can be pulled, giving BranchOperations
 * the head and leaving the entry slot null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PullBranchAction extends FilteredAction {
  public PullBranchAction(ActionHost host) {
    super(host);
  }

  @Override
  protected boolean matches(@NotNull FilterTarget selection) {
    HeadInfo head = selection.getHeadInfo();
    // Requires a head that is not detached and whose tracking status is PULLABLE; a missing head
    // fails the check.
    return head != null && !head.getRef().isDetached() && head.getTracking().getStatus() == HeadTracking.Status.PULLABLE;
  }

  @Override
  protected void perform(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    HeadInfo head = context.getFileSelection().getHeadInfo();
    // The head is read again, and a null returns without doing anything.
    if (head == null) {
      return;
    }
    BranchOperations.start(null, head, actionContext.getAppContext().getMainWindow(), actionContext.getTaskQueue(), getUiContext());
  }
}
