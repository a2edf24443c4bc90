/*
 * Patch action for submodule sync. It is applicable when SubmoduleSyncAction.canSync accepts the
 * model and view model, and performing calls sync with the dialog host, app context and view
 * model. It defines no enablement hook, so enablement is whatever PatchActionBase provides.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class FileTransferOperation extends PatchActionBase {
	public FileTransferOperation(ActionHost actionHost) {
		super(actionHost);
	}

	@Override
	protected boolean isApplicable(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (actionContext == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		} else {
			// The check and the sync call below both pass null as their last argument, so both see
			// the same inputs.
			return SubmoduleSyncAction.canSync(context.getModel(), context.getViewModel(), null);
		}
	}

	@Override
	protected void performAction(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (actionContext == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		} else {
			SubmoduleSyncAction.sync(actionContext.getDialogHost(), actionContext.getAppContext(), context.getViewModel(), null);
		}
	}
}
