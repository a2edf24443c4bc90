/*
 * Switches the action host between busy and idle for the controller's empty marker as busy and
 * idle notifications arrive on the UI thread. While busy, the progress shows "Please wait"; when
 * idle, the progress is reset.
 */
package norterex;

/**
 * Manages busy/idle state transitions for the repository panel.
 */
class BusyStateHandler implements BusyListener
{
	final StandardFrame frame;
	final ActionHost host;
	final AbstractProgressWrapper progress;
	final RepositoryController controller;

	BusyStateHandler(RepositoryController parmController, StandardFrame parmFrame, ActionHost parmHost, AbstractProgressWrapper parmProgress) {
		this.controller = parmController;
		this.frame = parmFrame;
		this.host = parmHost;
		this.progress = parmProgress;
	}

	@Override
	public void onBusy() {
		UiThread.checkThread();

		if (this.frame.isDisposed()) {
			return;
		}

		// If the host is already busy for this marker, a repeated onBusy does nothing, so the wait
		// text is set only once.
		if (this.host.isBusy(this.controller.emptyMarker)) {
			return;
		}

		this.host.setBusy(this.controller.emptyMarker, true);
		this.progress.setText("Please wait");
	}

	@Override
	public void onIdle() {
		UiThread.checkThread();

		if (!this.host.isBusy(this.controller.emptyMarker)) {
			return;
		}

		// Progress is reset before the disposed check, so it is cleared even when the frame is
		// already gone.
		this.progress.reset();
		if (this.frame.isDisposed()) {
			return;
		}

		this.host.setBusy(this.controller.emptyMarker, false);
	}
}
