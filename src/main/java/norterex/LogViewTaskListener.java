/*
 * Mirrors the task queue's busy state in the view's progress text: onBusy sets the translated
 * working label and onIdle clears it with null, and both do nothing once the view is disposed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows in the log window's progress section whether its task queue is working.
 */
final class LogViewTaskListener implements BusyListener {
	private static final String WORKING_TEXT = Translations.get ("Working...");

	@NotNull
	private final LogView view;
	@NotNull
	private final ProgressHandle progress;

	LogViewTaskListener (@NotNull LogView view, @NotNull ProgressHandle progress) {
		this.view = view;
		this.progress = progress;
	}

	@Override
	public void onBusy () {
		if (!view.isDisposed ()) {
			progress.setText (view, WORKING_TEXT);
		}
	}

	@Override
	public void onIdle () {
		if (!view.isDisposed ()) {
			progress.setText (view, null);
		}
	}
}
