/*
 * Shows a warning confirmation before deleting an unmerged branch and returns true only when the
 * user presses the delete button.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asks before deleting a branch whose commits are not merged anywhere else.
 */
final class ForceDeleteConfirmation {
	private ForceDeleteConfirmation() {
	}

	static boolean ask(@NotNull UiContext uiContext) {
		final ConfirmDialog dialog = new ConfirmDialog(AbstractDialog.WARNING, "sgBranchDeleteForceConfirm", Translations.delete(),
		                                               "The branch is not fully merged. Do you want to delete it anyway?",
		                                               "Its commits will only be reachable from the reflog.", Translations.delete(),
		                                               Translations.cancel(), false, uiContext);
		// Any other result of open counts as no.
		return dialog.open() == ConfirmDialog.CONFIRM;
	}
}
