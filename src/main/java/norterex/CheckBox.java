/*
 * Wraps an SWT check button as an Editor. The constructors create the button under the parent, and
 * the model variant also copies the model's initial selection and binds the model's hint to the
 * tool tip. Selection, enablement, focus and font calls go straight to the button. The many
 * methods taking ButtonArgs all delegate to apply, which adds the button to the args.
 * EditorListeners are adapted into SWT selection listeners that report this box as the changed
 * editor.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * A labelled check box; its hint, if any, is shown as tool tip.
 */
public class CheckBox extends Editor {
    /**
     * The only widget; every state query reads it, so this class caches no selection of its own.
     */
    private final Button button;

    public CheckBox(@NotNull String text, @NotNull Composite parent) {
        button = new Button(parent, SWT.CHECK);
        button.setText(text);
    }

    public CheckBox(@NotNull String text, @NotNull CheckBoxModel model, @NotNull Composite parent) {
        this(text, parent);
        button.setSelection(model.isSelected());
        // bind calls the listener at once with the current hint and again on every later setHint,
        // so the tool tip follows the model whether the hint was set before or after construction.
        model.bind(hint -> {
            // A hint set after the widget was disposed is dropped here, since SWT throws when a
            // disposed widget is touched.
            if (!button.isDisposed()) {
                button.setToolTipText(hint);
            }
        });
    }

    @NotNull
    public Button getControl() {
        return button;
    }

    public boolean isSelected() {
        return button.getSelection();
    }

    public boolean isChecked() {
        return isSelected();
    }

    public void setSelected(boolean selected) {
        button.setSelection(selected);
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    public void setValue(boolean value) {
        setSelected(value);
    }

    @Override
    public boolean setFocus() {
        return button.setFocus();
    }

    public boolean isEnabled() {
        return button.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    public void setLayoutData(@NotNull ButtonArgs args) {
        apply(args);
    }

    public void setupLayout(@NotNull FontSettings settings) {
        button.setFont(settings.getFont());
    }

    public void addSelectionListener(@NotNull Listener listener) {
        // SWT.Selection fires when the user toggles the box; setSelected changes the state without
        // firing it.
        button.addListener(SWT.Selection, listener);
    }

    public void addListener(@NotNull Listener listener) {
        addSelectionListener(listener);
    }

    /** Varargs so that lambdas still pick the SWT listener above. */
    public void addListener(@NotNull EditorListener... listeners) {
        for (EditorListener listener : listeners) {
            // One SWT listener per EditorListener; each passes this box rather than the event.
            addSelectionListener(e -> listener.editorChanged(this));
        }
    }

    public void dispose() {
        button.dispose();
    }

    /** Lays the box out like the other buttons collected in the args. */
    public void apply(@NotNull ButtonArgs args) {
        args.add(button);
    }

    public void addTo(@NotNull ButtonArgs args) {
        apply(args);
    }

    public void attachTo(@NotNull ButtonArgs args) {
        apply(args);
    }

    public void align(@NotNull ButtonArgs args) {
        apply(args);
    }

    public void applyArgs(@NotNull ButtonArgs args) {
        apply(args);
    }

    public void applyLayout(@NotNull ButtonArgs args) {
        apply(args);
    }

    public void applyResources(@NotNull ButtonArgs args) {
        apply(args);
    }

    public void applySettings(@NotNull ButtonArgs args) {
        apply(args);
    }

    public void configure(@NotNull ButtonArgs args) {
        apply(args);
    }

    public void layout(@NotNull ButtonArgs args) {
        apply(args);
    }

    public void loadFrom(@NotNull ButtonArgs args) {
        apply(args);
    }

    public void register(@NotNull ButtonArgs args) {
        apply(args);
    }

    public void registerIn(@NotNull ButtonArgs args) {
        apply(args);
    }

    public void setArgs(@NotNull ButtonArgs args) {
        apply(args);
    }

    public void setButtonArgs(@NotNull ButtonArgs args) {
        apply(args);
    }

    public void setContext(@NotNull ButtonArgs args) {
        apply(args);
    }
}
