/*
 * Command that launches a workflow through WorkflowLauncher, using the supplier given at
 * construction together with the model, dialog host and app context. It is applicable only when
 * there is an action context and the model has a worktree; performing without an action context
 * does nothing.
 */
package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SupplierBackedOperation extends CommandBase {
	private final Supplier supplier;

	public SupplierBackedOperation(@NotNull ActionHost actionHost, @NotNull Supplier supplier) {
		super(actionHost);
		if (actionHost == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (supplier == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		} else {
			this.supplier = supplier;
		}
	}

	@Override
	protected boolean isApplicable(@NotNull RepositoryViewState context, @Nullable ActionContext actionContext) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else {
			// Both conditions must hold. A null action context short-circuits the check before the
			// model is read.
			return actionContext != null && context.getModel().getWorktree() != null;
		}
	}

	@Override
	protected void performAction(@NotNull RepositoryViewState context, @Nullable ActionContext actionContext) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (actionContext != null) {
			Model model = context.getModel();
			// The supplier is passed through unchanged; it is never invoked here, and the launcher
			// decides when to use it.
			WorkflowLauncher.launch(model, this.supplier, actionContext.getDialogHost(), actionContext.getAppContext());
		}
	}
}
