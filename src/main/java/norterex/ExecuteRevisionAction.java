/*
 * A revision dialog whose action runs the chosen revision on a branch. All configuration,
 * including the preference key and the submodule-scope flag, goes unchanged to RevisionDialog.
 * executeRevision then passes the revision and branch to the API's branch commands, reporting
 * progress in a dialog under this dialog's title.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ExecuteRevisionAction extends RevisionDialog {
    ExecuteRevisionAction(final RevisionActionFactory owner, final String name, final Set accelerators,
                          final RefConsumer callback, final Branch defaultBranch,
                          final List branches, final String revisionName,
                          final String actionDescription, final String dialogTitle,
                          final String dialogMessage, final String dialogDescription,
                          final Preferences preferences, final String revisionPropertyKey,
                          final boolean isSubmoduleScope, final CellLayout layout,
                          final DialogStateStore gkService, final UiContext ui) {
        super(name, accelerators, callback, defaultBranch, branches, revisionName, actionDescription,
          dialogTitle, dialogMessage, dialogDescription, preferences, revisionPropertyKey,
          isSubmoduleScope, layout, gkService, ui);
    }

    @Override
    protected void executeRevision(@NotNull final String revision, @NotNull final Branch branch,
                                   @NotNull final GitApi api, @NotNull final ModelNotifier notifier,
                                   @NotNull final OutputMode listener) throws GitException {
        // revisionOptions comes from the superclass. The notifier and output listener are passed
        // straight through, and a GitException from the command propagates to the caller.
        api.getBranchCommands().execute(revision, branch, revisionOptions,
                new ProgressDialogHandler(getTitle(), getUi()),
                notifier, listener);
    }
}
