/*
 * Keeps a text value and an enabled state before the row exists, and createRow copies both into
 * the new row. After that the setters forward to the row and getValue reads the row's text instead
 * of the stored value.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The encoding setting of the repository settings; keeps the value until its row is created.
 */
final class FlagBox {
    @Nullable
    private FlagRow row;
    @Nullable
    private String value;
    private boolean enabled = true;

    @NotNull
    FlagRow createRow(@NotNull Composite parent) {
        row = new FlagRow(parent);
        row.setText(value);
        row.setEnabled(enabled);
        return row;
    }

    @Nullable
    String getValue() {
        return row != null ? row.getText() : value;
    }

    void setValue(@Nullable String value) {
        this.value = value;
        if (row != null) {
            row.setText(value);
        }
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (row != null) {
            row.setEnabled(enabled);
        }
    }

    /**
     * Registers the row's label only once createRow has built the row; before that, nothing is
     * registered.
     */
    void setContext(@NotNull ButtonArgs args) {
        if (row != null) {
            args.register(row.getLabel());
        }
    }
}
