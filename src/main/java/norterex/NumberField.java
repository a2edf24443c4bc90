package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * A labeled text input for a whole number between a minimum and a maximum.
 */
public final class NumberField {
    @NotNull
    private final String name;
    private final int min;
    private final int max;
    @NotNull
    private final Label label;
    @NotNull
    private final Input input;

    /**
     * Adds the label and a right-aligned single-line text to the parent. The text fills the width
     * of its cell.
     */
    public NumberField(@NotNull String name, @NotNull Composite parent, int min, int max) {
        this.name = name;
        this.min = min;
        this.max = max;
        this.label = new Label(parent, SWT.NONE);
        this.label.setText(name + ":");
        this.input = new Input(new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.RIGHT));
        this.input.text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    @NotNull
    public Input getControl() {
        return input;
    }

    public void setValue(int value) {
        input.text.setText(Integer.toString(value));
    }

    /** The entered number; call {@link #validate()} first, an invalid input gives the minimum. */
    public int getValue() {
        try {
            return parse();
        } catch (SettingsValidationException e) {
            return min;
        }
    }

    public void validate() throws SettingsValidationException {
        parse();
    }

    private int parse() throws SettingsValidationException {
        // Surrounding white space is dropped, and an empty text fails like any other non-number.
        final String text = input.text.getText().strip();
        try {
            // Parsed as long so that a value beyond int, e.g. 3000000000, fails the range check;
            // the cast below therefore never truncates.
            final long value = Long.parseLong(text);
            if (value >= min && value <= max) {
                return (int) value;
            }
        } catch (NumberFormatException ignored) {
        }
        // Unparseable and out-of-range input give the same message, e.g. "Size must be a number
        // from 1 to 100."
        throw new SettingsValidationException(input, null, name + " must be a number from " + min + " to " + max + ".");
    }

    /** Lets the label take the same width as the other labels of the group. */
    public void attachTo(@NotNull ButtonArgs group) {
        group.register(label);
    }

    /** The text control, as the editor that a page validates. */
    public static final class Input extends Editor implements ControlProvider {
        @NotNull
        private final Text text;

        private Input(@NotNull Text text) {
            this.text = text;
        }

        @Override
        public Control getControl() {
            return text;
        }

        @Override
        public boolean setFocus() {
            return text.setFocus();
        }
    }
}
