/*
 * Returns a value from the key-value store, or asks the user for it in a modal SWT dialog and
 * saves a non-empty answer. requestPassword builds and runs the dialog on the UI thread through
 * syncExec and waits for the answer. OK strips the input, and an empty answer, a Cancel or a
 * closed window all raise RequestCancelledException.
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
 * Passwords and keys that are kept in the password store and asked for when missing.
 */
final class Passwords {
    /**
     * Width in pixels at which the details and help labels wrap.
     */
    private static final int WIDTH = 450;

    private Passwords() {
    }

    /**
     * The value saved under the key; if there is none, the user is asked for it in a modal dialog and it is saved.
     *
     * @throws RequestCancelledException if the user cancelled
     */
    @NotNull
    static String requestPassword(@NotNull String key, @NotNull String title, @NotNull String message, @NotNull String details,
                                  @NotNull String fieldLabel, @Nullable String help, @Nullable String initialValue,
                                  @NotNull KeyValueStore store, @NotNull UiContext uiContext) throws RequestCancelledException {
        final StoredEntry entry = store.getEntry(key);
        // A saved value is returned without asking; initialValue is only used to prefill the
        // dialog.
        if (entry != null && entry.getValue() != null) {
            return entry.getValue();
        }

        final String[] result = new String[1];
        Display.getDefault().syncExec(() -> result[0] = ask(title, message, details, fieldLabel, help, initialValue, uiContext));
        // A null result means Cancel or a closed window; because the input is stripped,
        // whitespace-only input is empty too, and nothing is saved.
        if (result[0] == null || result[0].isEmpty()) {
            throw new RequestCancelledException();
        }
        // Saved before returning, so the next request for this key does not ask.
        store.setValue(key, result[0]);
        return result[0];
    }

    @Nullable
    private static String ask(@NotNull String title, @NotNull String message, @NotNull String details, @NotNull String fieldLabel,
                              @Nullable String help, @Nullable String initialValue, @NotNull UiContext uiContext) {
        final Shell parent = uiContext.getShell();
        // Without a parent shell the dialog is a top-level shell on the default display;
        // APPLICATION_MODAL blocks input to the other windows either way.
        final Shell shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL)
            : new Shell(Display.getDefault(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(title);
        // Two columns: message, details and help span both, while the field label and text, and
        // the OK and Cancel buttons, each share a row.
        shell.setLayout(new GridLayout(2, false));

        final Label messageLabel = new Label(shell, SWT.WRAP);
        messageLabel.setText(message);
        messageLabel.setFont(UiThread.getInstance().getEmphasizedStyle());
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        LabelFactory.createWithStyle(details, null, WIDTH, shell, null).setLayoutData(createSpanning(WIDTH));
        if (help != null) {
            LabelFactory.createWithStyle(help, null, WIDTH, shell, LinkLabelStyle.INSTANCE).setLayoutData(createSpanning(WIDTH));
        }

        new Label(shell, SWT.NONE).setText(fieldLabel + ":");
        final Text text = new Text(shell, SWT.BORDER | SWT.PASSWORD);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (initialValue != null) {
            text.setText(initialValue);
        }

        final String[] result = new String[1];
        final Button ok = new Button(shell, SWT.PUSH);
        ok.setText("OK");
        ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        ok.addListener(SWT.Selection, event -> {
            // Only OK sets the result; Cancel and closing the window leave it null.
            result[0] = text.getText().strip();
            shell.close();
        });
        final Button cancel = new Button(shell, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.addListener(SWT.Selection, event -> shell.close());
        AuthorEditor.runModal(shell, ok);
        // Read when runModal returns.
        return result[0];
    }

    @NotNull
    private static GridData createSpanning(int width) {
        // Spans both grid columns, and the width hint makes a wrapping label wrap at that width
        // instead of widening the dialog.
        final GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
        data.widthHint = width;
        return data;
    }
}
