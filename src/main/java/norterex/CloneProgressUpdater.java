/*
 * Copies the state collected in CloneProgressView into its widgets, reading every shared field
 * under the view's lock. A recorded failure takes precedence: the log is disabled, the active step
 * gets the failure icon, the bar is filled, the message is shown and cancelling is turned off,
 * with nothing else updated.
 */
package norterex;

import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.widgets.Control;

class CloneProgressUpdater extends UiUpdater {
    final Command cancelAction;
    final CloneProgressView owner;

    CloneProgressUpdater(CloneProgressView cloneProgressView, int i, boolean z, Control control, Command command) {
        super(i, z, control);
        this.owner = cloneProgressView;
        this.cancelAction = command;
    }

    @Override
    protected void update() {
        synchronized (this.owner.lock) {
            if (this.owner.failure != null) {
                this.owner.log.setEnabled(false);
                StatusIndicator statusIndicator = this.owner.steps.get(this.owner.activeStep).indicator;
                statusIndicator.setIcon(IconRegistry.getOutputFailure());
                this.owner.progressBar.setState(1);
                this.owner.progressBar.setSelection(100);
                this.owner.messageLabel.setText(this.owner.failure.getMessage());
                this.owner.messageLabel.getParent().layout(true);
                this.owner.cancelFlag.setCancelled(false);
                this.cancelAction.setEnabled(false);
                return;
            }
            // Percentage of bytes done, e.g. 512 of 2048 gives 25; bytesTotal starts at 100, so
            // this works before the first report.
            this.owner.progressBar.setSelection((int) ((this.owner.bytesDone * 100L) / this.owner.bytesTotal));
            this.owner.messageLabel.setText(this.owner.statusText != null ? this.owner.statusText : Messages.getIdleText());
            // Steps are re-evaluated only when a different progress node object has been reported.
            if (this.owner.currentSelection != this.owner.shownSelection) {
                this.owner.shownSelection = this.owner.currentSelection;
                this.owner.updateActiveStep();
            }
        }
    }
}
