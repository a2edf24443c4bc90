/*
 * A background step that runs after a diff direction is chosen. execute builds a CommitRangeDiff
 * from the direction dialog's selection and passes it, with the ask configuration, to the dialog's
 * saveAndRun.
 */
package norterex;

class DiffApplyAction extends BackgroundTask {
    final AskAiCommitAction dialog;
    final AskConfiguration ask;
    final DiffDirectionDialog directionDialog;

    DiffApplyAction(AskAiCommitAction dialog, AskConfiguration ask, DiffDirectionDialog directionDialog) {
        this.dialog = dialog;
        this.ask = ask;
        this.directionDialog = directionDialog;
    }

    // asks for the diff in the direction the user chose
    @Override
    protected void execute() {
        this.dialog.saveAndRun(this.ask, new CommitRangeDiff(this.directionDialog.getSelection()));
    }
}
