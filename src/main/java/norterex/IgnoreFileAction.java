/*
 * Passes the single selection, wrapped in a one-element list, to IgnoreSupport.ignore with the
 * model and action context; read-only selections disable it.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IgnoreFileAction extends FileSelectionAction {
  public IgnoreFileAction(ActionHost host) {
    super(host);
  }

  @Override
  protected boolean isApplicableTo(@NotNull BranchSelection selection) {
    return !selection.isReadOnly();
  }

  @Override
  protected boolean isVisibleFor(@Nullable RepoState state) {
    // Also visible in the LIMITED repository state, on top of the states the base class allows.
    return super.isVisibleFor(state) || state == RepoState.LIMITED;
  }

  @Override
  protected void executeOn(@NotNull BranchSelection selection, @NotNull Model model, @NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    IgnoreSupport.ignore(Collections.singletonList(selection), model, actionContext);
  }
}
