/*
 * Background task that keeps a configuration and a change source from construction and, when
 * executed, passes both to the panel's saveAndRun method.
 */
package norterex;

class ComputeDiffTask extends BackgroundTask {
    final AskConfiguration pair;
    final ChangeSource source;
    final AskAiCommitAction panel;

    ComputeDiffTask(AskAiCommitAction panel, AskConfiguration pair, ChangeSource source) {
        this.panel = panel;
        this.pair = pair;
        this.source = source;
    }

    @Override
    protected void execute() {
        this.panel.saveAndRun(this.pair, this.source);
    }
}
