package norterex;

class ComputeDiffTask extends BackgroundTask {
    final AskConfiguration pair;
    final ChangeSource source;
    final AskAiCommitAction panel;

    ComputeDiffTask(AskAiCommitAction panel, AskConfiguration pair, ChangeSource commit) {
        this.panel = panel;
        this.pair = pair;
        this.source = commit;
    }

    @Override
    protected void execute() {
        this.panel.saveAndRun(this.pair, this.source);
    }
}
