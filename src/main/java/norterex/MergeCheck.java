/*
 * Builds a one-column panel holding an optional title label and two radio buttons, and maps their
 * state to a single boolean: true selects the first button, false the second. The constructor
 * creates the widgets in display order and then applies the initial value through setValue, so
 * both buttons start out consistent. Callers read the state back with isSelected and hand both
 * buttons to other code through setContext.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A choice between two options shown as radio buttons; selected means the first option.
 */
final class MergeCheck implements ControlProvider {
    @NotNull
    private final Composite composite;
    @NotNull
    private final Button firstButton;
    @NotNull
    private final Button secondButton;

    MergeCheck(@Nullable String title, @NotNull String firstText, @NotNull String secondText, boolean selected, @NotNull Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        // Zero margins keep the buttons flush with the panel's edges rather than indented by the
        // layout's default margins.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        if (title != null) {
            new Label(composite, SWT.NONE).setText(title);
        }
        firstButton = new Button(composite, SWT.RADIO);
        firstButton.setText(firstText);
        secondButton = new Button(composite, SWT.RADIO);
        secondButton.setText(secondText);
        setValue(selected);
    }

    boolean isSelected() {
        return firstButton.getSelection();
    }

    void setValue(boolean selected) {
        // Both buttons are set explicitly, since SWT radio buttons changed by code do not deselect
        // each other.
        firstButton.setSelection(selected);
        secondButton.setSelection(!selected);
    }

    void setEnabled(boolean enabled) {
        firstButton.setEnabled(enabled);
        secondButton.setEnabled(enabled);
    }

    void setContext(@NotNull ButtonArgs args) {
        args.add(firstButton);
        args.add(secondButton);
    }

    @Override
    public Control getControl() {
        return composite;
    }
}
