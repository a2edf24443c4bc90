/*
 * Patch action whose hooks pass the current view model to SubmoduleUnregisterAction: canUnregister
 * decides applicability, isUnregisterable decides enablement, and confirmUnregister runs when the
 * action is performed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileStatusOperation extends PatchActionBase {
	public FileStatusOperation(ActionHost actionHost) {
		super(actionHost);
	}

	@Override
	protected boolean isApplicable(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (actionContext == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		} else {
			// The action context must be non-null here, even though only the view model is read.
			return SubmoduleUnregisterAction.canUnregister(context.getViewModel());
		}
	}

	@Override
	protected boolean isEnabled(@NotNull RepositoryViewState context, @Nullable ActionContext actionContext) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else {
			// Enablement accepts a null action context, because it reads only the view model.
			return SubmoduleUnregisterAction.isUnregisterable(context.getViewModel());
		}
	}

	@Override
	protected void performAction(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (actionContext == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		} else {
			// Only the dialog host and view model are passed, with no app context, unlike the
			// reset and sync actions.
			SubmoduleUnregisterAction.confirmUnregister(actionContext.getDialogHost(), context.getViewModel());
		}
	}
}
