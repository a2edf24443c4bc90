/*
 * Patch action that hands submodule initialization to SubmoduleStashAction, passing along the
 * selection filter it holds. The static createOperation follows a separate route: under narrow
 * conditions it returns a ScheduledFileOperation that stashes the submodule selection when run.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PatchApplyOperation extends PatchActionBase {
	private final SelectionFilter selection;

	@Nullable
	public static Command createOperation(
			@Nullable RepositoryViewState context,
			@Nullable ActionContext actionContext,
			@NotNull SelectionFilter filter)
	{
		if (filter == null) {
			throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
		} else if (context != null && actionContext != null && context.getModel().getState() == RepoState.OPEN) {
			HeadInfo headInfo = context.getViewModel().getHeadInfo();
			if (headInfo != null && headInfo.getState().isDetached()) {
				Lane lane = context.getLane();
				if (lane != null && lane.getTops().size() != lane.getBottoms().size()) {
					// The command captures the action context, filter and head info now, and uses
					// them only when it is run later.
					ScheduledFileOperation operation = new ScheduledFileOperation(actionContext, filter, headInfo);
					operation.setLabel(SubmoduleTexts.getInitializeSubmodulesLabel());
					return operation;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public PatchApplyOperation(final SelectionFilter selection, final ActionHost actionHost) {
		super(actionHost);

		// The selection is stored as given and passed to initialize when the action is performed.
		this.selection = selection;
	}

	@Override
	protected boolean isApplicable(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (actionContext == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		} else {
			// Applicability uses canInitialize with null as its last argument. Enablement, below,
			// uses only canShow on the view model and accepts a null action context.
			return SubmoduleStashAction.canInitialize(context.getModel(), context.getViewModel(), null);
		}
	}

	@Override
	protected boolean isEnabled(@NotNull RepositoryViewState context, @Nullable ActionContext actionContext) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else {
			return SubmoduleStashAction.canShow(context.getViewModel());
		}
	}

	@Override
	protected void performAction(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (actionContext == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		} else {
			SubmoduleStashAction.initialize(actionContext.getDialogHost(), actionContext.getAppContext(), this.selection, context.getViewModel(), null);
		}
	}
}
