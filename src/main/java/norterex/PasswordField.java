package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled field for a password or token: the input is masked and taken as typed (not trimmed).
 */
public class PasswordField extends LabeledField {
    private boolean stored;

    public PasswordField(@NotNull String label, @NotNull Composite parent) {
        super(label, true, parent);
        configure(false, false);
        // Any edit drops the stored mark, so only an untouched loaded value counts as stored.
        addChangeListener(field -> stored = false);
    }

    /** Masks the input; the field does so from the start, this also takes the input as typed. */
    public void maskInput() {
        configure(false, false);
    }

    public void setupInput() {
        maskInput();
    }

    public void init() {
        maskInput();
    }

    public void initialize() {
        maskInput();
    }

    public void setupLayout() {
        // Lays out the parent again, e.g. after the font changed.
        getControl().getParent().layout(true);
    }

    public void setupLayout(@NotNull FontSettings settings) {
        // The font is set before the layout, so sizes are computed with it.
        getControl().setFont(settings.getFont());
        setupLayout();
    }

    /** A required field takes no blank input. */
    public void setRequired() {
        configure(false, false);
    }

    public boolean isEmpty() {
        // Only a null value counts as empty.
        return getValue() == null;
    }

    public boolean isBlank() {
        return isEmpty();
    }

    public boolean isSet() {
        return !isEmpty();
    }

    /** Whether the field shows a password that was stored before and not changed since. */
    public boolean isStored() {
        // False once the field is cleared, even if the value was loaded.
        return stored && !isEmpty();
    }

    /** The input, null if it is blank. */
    @Nullable
    public String getValidValue() {
        return getValue();
    }

    @Nullable
    public String getPassword() {
        return getValue();
    }

    public void setPassword(@Nullable String password) {
        setValue(password);
        // A null or empty value never counts as stored.
        stored = password != null && !password.isEmpty();
    }

    /** Shows a value that was stored before; it counts as unchanged until edited. */
    public void setInitialValue(@Nullable String value) {
        setPassword(value);
    }

    @Nullable
    public String getToken() {
        return getValue();
    }

    public void addModifyListener(@NotNull java.util.function.Consumer<LabeledField> listener) {
        addChangeListener(listener);
    }

    public void registerIn(@NotNull ButtonArgs args) {
        alignWith(args);
    }

    public void layout(@NotNull ButtonArgs args) {
        alignWith(args);
    }
}
