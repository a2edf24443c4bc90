package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.jetbrains.annotations.NotNull;

/**
 * A labeled spinner for a whole number between a minimum and a maximum.
 */
public final class SpinnerField {
    @NotNull
    private final String name;
    @NotNull
    private final Label label;
    @NotNull
    private final Input input;

    public SpinnerField(@NotNull String name, @NotNull Composite parent, int min, int max) {
        this.name = name;
        final Composite panel = new Composite(parent, SWT.NONE);
        // Two columns: the label, then the spinner.
        panel.setLayout(new GridLayout(2, false));
        this.label = new Label(panel, SWT.NONE);
        this.label.setText(name + ":");
        final Spinner spinner = new Spinner(panel, SWT.BORDER);
        spinner.setMinimum(min);
        spinner.setMaximum(max);
        // The spinner is wrapped as an Input so that a validation error can point at it.
        this.input = new Input(spinner);
    }

    @NotNull
    public Input getControl() {
        return input;
    }

    public void setValue(int value) {
        input.spinner.setSelection(value);
    }

    /** The number typed or chosen; fails when the typed text is no number in range. */
    public int getValue() throws SettingsValidationException {
        final Spinner spinner = input.spinner;
        try {
            // The typed text is parsed, not the selection, so whatever was typed gets checked.
            // Surrounding blanks are ignored.
            final int value = Integer.parseInt(spinner.getText().strip());
            // Both bounds are inclusive. With 1 to 10, "10" passes and "11" fails, as does "abc".
            if (value >= spinner.getMinimum() && value <= spinner.getMaximum()) {
                return value;
            }
        } catch (NumberFormatException ignored) {
        }
        // Reached both for text that is no number and for a number out of range. For example:
        // "Width must be a number from 1 to 10."
        throw new SettingsValidationException(input, null, name + " must be a number from " + spinner.getMinimum() + " to " + spinner.getMaximum() + ".");
    }

    /** Lets the label take the same width as the other labels of the group. */
    public void setArgs(@NotNull ButtonArgs args) {
        args.register(label);
    }

    /** The spinner, as the editor that a page validates. */
    public static final class Input extends Editor implements ControlProvider {
        @NotNull
        private final Spinner spinner;

        private Input(@NotNull Spinner spinner) {
            this.spinner = spinner;
        }

        @Override
        public Control getControl() {
            return spinner;
        }

        @Override
        public boolean setFocus() {
            return spinner.setFocus();
        }
    }
}
