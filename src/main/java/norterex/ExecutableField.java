/*
 * Lays out a labeled path field and a Browse button side by side in a two-column grid without
 * margins, and hands out the whole as one control. create also registers a check with the page
 * that rejects an absolute path naming no regular file, so the page can refuse the input before
 * accepting it. The Browse button only fills the field from a file dialog.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labeled field for the path of an executable, with a button that chooses it in a file dialog.
 */
final class ExecutableField implements ControlProvider {
    @NotNull
    private final Composite composite;
    @NotNull
    private final LabeledField field;
    @NotNull
    private final Button browseButton;

    private ExecutableField(@NotNull String label, @NotNull Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        field = LabeledField.create(label, composite);
        // The parent of the field's control fills and grabs the horizontal space, so the Browse
        // button keeps its natural width on the right.
        field.getControl().getParent().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        browseButton = new Button(composite, SWT.PUSH);
        browseButton.setText(Translations.translate("Browse..."));
        browseButton.addListener(SWT.Selection, event -> browse());
    }

    @NotNull
    static ExecutableField create(@NotNull String label, @NotNull PreferencePage page, @NotNull UiContext owner, @NotNull Composite parent) {
        final ExecutableField result = new ExecutableField(label, parent);
        page.registerCheckingEditor(result.field, editor -> {
            final String text = result.getText();
            // A null value passes; text such as "git" or "bin/git" passes as relative, while an
            // absolute path to no regular file fails with the label in the message.
            if (text != null && !isCommandOrFile(text)) {
                throw new ValidationException(label + ": the file does not exist.");
            }
        });
        return result;
    }

    @NotNull
    LabeledField getField() {
        return field;
    }

    @Nullable
    String getText() {
        return field.getValue();
    }

    void setValue(@Nullable String value) {
        field.setText(value);
    }

    void setContext(@NotNull ButtonArgs args) {
        field.setContext(args);
    }

    @Override
    public Control getControl() {
        return composite;
    }

    private void browse() {
        final FileDialog dialog = new FileDialog(composite.getShell(), SWT.OPEN);
        final String current = field.getText();
        // The dialog starts at the current text; cancelling returns null and leaves the field as
        // it was.
        if (current != null) {
            dialog.setFileName(current);
        }
        final String chosen = dialog.open();
        if (chosen != null) {
            field.setText(chosen);
        }
    }

    // a plain command name is looked up on the PATH; an absolute path must name an existing file
    private static boolean isCommandOrFile(@NotNull String text) {
        // Text that is not a valid path, e.g. with characters the platform rejects, fails the
        // check instead of throwing.
        try {
            final Path path = Path.of(text);
            return !path.isAbsolute() || Files.isRegularFile(path);
        } catch (InvalidPathException e) {
            return false;
        }
    }
}
