package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows one transient message at a time over a control; a newer message replaces the shown one.
 */
final class MessageSink {
	@Nullable
	private Shell popup;
	@Nullable
	private String message;

	/**
	 * @param seconds how long the message stays, or until cleared when not positive
	 */
	public void set(@NotNull String message, int seconds, @NotNull DisplayArea area, @NotNull Control control) {
		close();
		if (control.isDisposed()) {
			return;
		}

		final Shell shell = new Shell(control.getShell(), SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL);
		shell.setLayout(new FillLayout());
		final Label label = new Label(shell, SWT.CENTER);
		label.setText(message);
		final Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		final Point origin = control.toDisplay(0, 0);
		final Point extent = control.getSize();
		final Rectangle bounds = new Rectangle(origin.x, origin.y, extent.x, extent.y);
		shell.setBounds(bounds.x + Math.max(0, (bounds.width - size.x) / 2), area.getTop(bounds, size.y), size.x, size.y);
		shell.setVisible(true);
		this.popup = shell;
		this.message = message;

		if (seconds > 0) {
			control.getDisplay().timerExec(seconds * 1000, () -> {
				if (this.popup == shell) {
					close();
				}
			});
		}
	}

	/** Removes the message if it is the one shown. */
	public void clear(@NotNull String message, int seconds, @NotNull DisplayArea area, @NotNull Control control) {
		if (message.equals(this.message)) {
			close();
		}
	}

	private void close() {
		if (popup != null && !popup.isDisposed()) {
			popup.dispose();
		}
		popup = null;
		message = null;
	}
}
