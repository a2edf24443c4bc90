/*
 * Holds a path editor and a Browse button in a two-column grid and reports edits to registered
 * listeners. create makes the widgets, and initialize must run once afterwards to set the layout,
 * the button text and both listeners; before that the button does nothing and no change reaches
 * listeners. Chosen files are written back in the form of the shared PathFormatter.
 */
package norterex;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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
 * A field to type or choose the path of an executable, with a button that opens a file dialog.
 */
final class ExecutablePicker implements ControlProvider {
    @NotNull
    private final FileFilters filters;
    @NotNull
    private final Composite composite;
    /**
     * Assigned in create, not in the constructor, so they are not final; both are non-null once
     * create returns.
     */
    private ListPanel editor;
    private Button browseButton;
    private final List<EditorListener> listeners = new ArrayList<>();

    private ExecutablePicker(@NotNull FileFilters filters, @NotNull Composite parent) {
        this.filters = filters;
        this.composite = new Composite(parent, SWT.NONE);
    }

    @NotNull
    static ExecutablePicker create(@Nullable String toolTip, @NotNull FileFilters filters, @NotNull UiContext context, @NotNull Composite parent) {
        final ExecutablePicker picker = new ExecutablePicker(filters, parent);
        picker.editor = new ListPanel(toolTip, picker.composite);
        picker.browseButton = new Button(picker.composite, SWT.PUSH);
        return picker;
    }

    void initialize() {
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        editor.makeEditable();
        editor.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        browseButton.setText(Translations.translate("Browse..."));
        browseButton.addListener(SWT.Selection, event -> browse());
        editor.addChangeListener(event -> fireChanged());
    }

    void addListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    @NotNull
    PathFormatter getFormatter() {
        return PathFormatter.getInstance();
    }

    @NotNull
    Editor getEditor() {
        return editor;
    }

    /** The typed or chosen path, null if none or not a valid path. */
    @Nullable
    Path getPath() {
        // Surrounding blanks are ignored, so "  /opt/git  " gives /opt/git; blank text, or text
        // Path.of rejects, gives null rather than an exception.
        final String text = editor.getText().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return Path.of(text);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    void setEnabled(boolean enabled) {
        editor.setEnabled(enabled);
        browseButton.setEnabled(enabled);
    }

    @Override
    public Control getControl() {
        return composite;
    }

    private void browse() {
        final FileDialog dialog = new FileDialog(composite.getShell(), SWT.OPEN);
        filters.applyTo(dialog);
        final Path current = getPath();
        // The dialog opens in the directory of the current path; a bare name such as "git" has no
        // parent and leaves the dialog's default folder.
        if (current != null && current.getParent() != null) {
            dialog.setFilterPath(current.getParent().toString());
        }
        final String chosen = dialog.open();
        if (chosen != null) {
            // Cancelling returns null and keeps the text; a chosen file is shown in the
            // formatter's form.
            editor.setText(getFormatter().format(Path.of(chosen)));
        }
    }

    private void fireChanged() {
        // Iterates over a copy, so a listener may register further listeners while being notified
        // without breaking the loop.
        for (EditorListener listener : new ArrayList<>(listeners)) {
            listener.editorChanged(editor);
        }
    }
}
