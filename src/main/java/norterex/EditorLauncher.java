/*
 * Opens a window for editing a text file in UTF-8. launch only returns a Result; the file is read
 * and the window built when that Result runs with a UiContext. Save first writes the text to a
 * temporary file beside the original and lets the verifier look at it. Only then is the original
 * overwritten, the window closed and onSaved run. A failed save shows its message in the window
 * and keeps it open.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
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
 * Edits a text file in a window of its own: the edited text is checked by the verifier before it replaces the file.
 */
final class EditorLauncher {
	private EditorLauncher() {
	}

	@NotNull
	public static Result launch(@NotNull Path file, @NotNull ParentRef syntax, @Nullable DialogCallback owner,
	                            @NotNull TokenSink<Path> verifier, @NotNull Runnable onSaved) {
		// Nothing is read or shown until the returned Result is invoked.
		return uiContext -> open(file, syntax, verifier, onSaved, uiContext);
	}

	private static void open(@NotNull Path file, @NotNull ParentRef syntax, @NotNull TokenSink<Path> verifier,
	                         @NotNull Runnable onSaved, @NotNull UiContext uiContext) {
		final String content;
		try {
			content = Files.readString(file, StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A file that cannot be read shows an error dialog, and no window is opened.
			Dialogs.showError("sgEditorLauncherReadFailed", "Edit File", "The file " + NioFiles.display(file) + " could not be read.",
			                  e.getMessage(), false, uiContext);
			return;
		}

		final Shell parent = uiContext.getShell();
		// With a parent shell the window is modal to it; otherwise it is a top-level shell on the
		// default display.
		final Shell shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL) : new Shell(Display.getDefault());
		shell.setText("Edit " + NioFiles.display(file));
		shell.setLayout(new GridLayout(2, false));

		final Text text = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		text.setText(content);
		// Any syntax other than None gets a monospaced font, which is disposed together with the
		// shell.
		if (syntax != ParentRef.None) {
			final Font font = new Font(shell.getDisplay(), "Monospaced", 10, SWT.NORMAL);
			text.setFont(font);
			shell.addListener(SWT.Dispose, e -> font.dispose());
		}
		final GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		textData.widthHint = 640;
		textData.heightHint = 400;
		text.setLayoutData(textData);

		final Label status = new Label(shell, SWT.WRAP);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		final Button save = new Button(shell, SWT.PUSH);
		save.setText("Save");
		save.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		final Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.addListener(SWT.Selection, e -> shell.close());

		save.addListener(SWT.Selection, e -> {
			final String error = save(file, text.getText(), verifier);
			if (error != null) {
				status.setText(error);
				// The relayout makes room for the wrapped error text in the status label.
				shell.layout(true, true);
				return;
			}
			// The window closes before onSaved runs, so onSaved does not see the window.
			shell.close();
			onSaved.run();
		});

		shell.pack();
		shell.open();
	}

	// the text goes to a file beside the edited one first, so that a text the verifier rejects leaves the file alone
	@Nullable
	private static String save(@NotNull Path file, @NotNull String content, @NotNull TokenSink<Path> verifier) {
		// Stays null when createTempFile fails, so the finally block has nothing to delete.
		Path temp = null;
		try {
			// The name starts with the file's name and ends in ".edit"; createTempFile puts a
			// unique part between the two.
			temp = Files.createTempFile(file.toAbsolutePath().getParent(), file.getFileName().toString(), ".edit");
			Files.writeString(temp, content, StandardCharsets.UTF_8);
			verifier.accept(temp);
			// The original is written only after accept returns normally. An IOException from any
			// step becomes the status message.
			Files.writeString(file, content, StandardCharsets.UTF_8);
			return null;
		} catch (IOException e) {
			return "The file was not saved: " + e.getMessage();
		} finally {
			if (temp != null) {
				// The temporary file is removed after each save attempt, whether it succeeded or
				// failed.
				NioFiles.deleteQuietly(temp);
			}
		}
	}
}
