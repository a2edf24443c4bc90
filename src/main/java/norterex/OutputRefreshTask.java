/*
 * Delayed UI task that re-renders the command log into the output panel's text widget.
 */
package norterex;

class OutputRefreshTask extends UiUpdater {
    final CommandLogState context;
    final OutputPanel owner;

    OutputRefreshTask(OutputPanel owner, int delay, boolean repeat, boolean runNow, CommandLogState context) {
        super(delay, repeat, runNow);
        this.owner = owner;
        this.context = context;
    }

    @Override
    protected void update() {
        // outputText is null until createContent runs and is disposed once the window closes; in
        // both cases the render is skipped.
        if (this.owner.outputText != null && !this.owner.outputText.isDisposed()) {
            this.context.renderInto(this.owner.outputText);
        }
    }
}
