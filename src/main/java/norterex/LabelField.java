package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * A labelled field that shows a value the user can select and copy but not change.
 */
public final class LabelField extends LabeledField {
    private LabelField(@NotNull String label, @NotNull Composite parent) {
        super(label, false, parent);
        setEditable(false);
    }

    @NotNull
    public static LabelField create(@NotNull String label, @NotNull Composite parent) {
        return new LabelField(label, parent);
    }

    @NotNull
    public static LabelField create(@NotNull String label, @NotNull String value, @NotNull Composite parent) {
        final LabelField field = new LabelField(label, parent);
        field.setText(value);
        return field;
    }

    public void setWidth(int chars) {
        setWidthInChars(chars);
    }
}
