/*
 * Reports progress through the status bar, counts as disposed once the window is, and after a
 * reset schedules a status bar update.
 */
package norterex;

class LogViewProgress extends AbstractProgressWrapper {
	private final LogView view;
	private final StatusBarPanel statusBar;

	LogViewProgress(LogView view, StatusBarPanel statusBar) {
		super(statusBar);
		this.view = view;
		this.statusBar = statusBar;
	}

	@Override
	public boolean isDisposed() {
		return view.isDisposed();
	}

	@Override
	public void reset() {
		super.reset();
		statusBar.scheduleUpdate();
	}
}
