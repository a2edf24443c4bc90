/*
 * Builds a modal password dialog on the UI context's shell, or on a new top-level shell when the
 * context has none, and runs a nested event loop until the dialog is disposed. As a result, ask
 * blocks its caller and returns the typed characters, or null.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks the user for the master password in a modal dialog on the window of the UI context.
 */
public final class PasswordRequest {
	private final UiContext uiContext;

	@NotNull
	public static PasswordRequest create(@NotNull UiContext uiContext) {
		return new PasswordRequest(uiContext);
	}

	private PasswordRequest(@NotNull UiContext uiContext) {
		this.uiContext = uiContext;
	}

	/** Shows the dialog with the message; the entered password, or null if the user cancelled. */
	@Nullable
	public char[] ask(@NotNull String message) {
		UiThread.checkUi();
		final Shell parent = uiContext.getShell();
		// With no parent shell the dialog is created on the default display, so it can still open
		// without a window.
		final Shell shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL)
			: new Shell(Display.getDefault(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Master Password");
		shell.setLayout(new GridLayout(2, false));

		final Label label = new Label(shell, SWT.WRAP);
		label.setText(message);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		final Text text = new Text(shell, SWT.BORDER | SWT.PASSWORD);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// A one-element array lets the OK listener store the password, because a captured local
		// must be effectively final. It stays null when Cancel or the window's close button ends
		// the dialog.
		final char[][] result = new char[1][];
		final Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		ok.addListener(SWT.Selection, event -> {
			// The text is read as a char array rather than as a String.
			result[0] = text.getTextChars();
			shell.close();
		});
		final Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.addListener(SWT.Selection, event -> shell.close());
		// Pressing Enter in the field triggers OK.
		shell.setDefaultButton(ok);

		// The width is fixed at 400, and the height follows the wrapped message.
		shell.setSize(shell.computeSize(400, SWT.DEFAULT));
		shell.open();
		final Display display = shell.getDisplay();
		// ask returns only after shell.close() has disposed the dialog.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result[0];
	}
}
