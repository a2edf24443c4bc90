/*
 * Builds a modal dialog with one name field, prefilled with the old name and fully selected so
 * that typing replaces it. The field is registered as a checking editor, which passes the entered
 * name and the old one to the subclass's applyName; a ValidationException from there reports the
 * problem. When the settings are saved, the trimmed field text becomes the name that getName
 * returns. Before that, getName returns the old name.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Asks for a new name in place of an old one; subclasses check the name in {@link #applyName}.
 */
public abstract class NameInputDialog extends AbstractDialog {
    @NotNull
    private final String oldName;
    @NotNull
    private String name;
    private LabeledField nameField;

    protected NameInputDialog(@NotNull String oldName, @NotNull String key, @NotNull String helpKey, @NotNull String title,
                              @NotNull String message, @NotNull UiContext uiContext) {
        super(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, key, title, message, uiContext);
        this.oldName = oldName;
        this.name = oldName;
        setHelpContext(helpKey, 400, key);
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        final Composite content = new Composite(parent, SWT.NONE);
        content.setLayout(new GridLayout(1, false));
        super.createControl(content).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // Subclasses can override createEditor to supply a different field.
        nameField = createEditor("Name", content);
        nameField.getControl().getParent().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        nameField.setText(oldName);
        nameField.select(0, oldName.length());
        getEditorRegistry().registerCheckingEditor(nameField, editor -> applyName(enteredName(), oldName));
        return content;
    }

    @NotNull
    protected LabeledField createEditor(@NotNull String label, @NotNull Composite parent) {
        return LabeledField.create(label, parent);
    }

    @NotNull
    private String enteredName() throws ValidationException {
        final String value = nameField.getValue();
        // A null value is refused with a message, so applyName is only called with a name.
        if (value == null) {
            throw new ValidationException("Enter a name.");
        }
        return value;
    }

    /** Checks the entered name; throws when it can't be used. */
    protected abstract void applyName(@NotNull String name, @NotNull String oldName) throws ValidationException;

    @Override
    protected void focusOrDefault() {
        nameField.getControl().setFocus();
    }

    @Override
    protected void saveSettings() {
        // Trims the raw text here, whereas applyName was given the result of getValue.
        name = nameField.getText().trim();
    }

    @NotNull
    public String getName() {
        return name;
    }
}
