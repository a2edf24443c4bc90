/*
 * Defers one call: when the task starts, it passes the stored ask configuration to the action's
 * dispatch method, and then the base finish hook runs.
 */
package norterex;

class AskWithoutDiffAction extends BackgroundTask {
    final AskAiCommitAction dialog;
    final AskConfiguration ask;

    AskWithoutDiffAction(AskAiCommitAction dialog, AskConfiguration ask) {
        this.dialog = dialog;
        this.ask = ask;
    }

    @Override
    protected void execute() {
        this.dialog.dispatch(this.ask);
    }
}
