package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A confirmation with a check box for an option of the confirmed operation.
 */
public class CheckConfirmDialog extends ConfirmDialog {
    @NotNull
    private final String checkLabel;

    public CheckConfirmDialog(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                              @NotNull String checkLabel, @NotNull String confirmLabel, boolean destructive, @NotNull UiContext uiContext) {
        super(key, title, message, details, confirmLabel, !destructive, uiContext);
        this.checkLabel = checkLabel;
        addCheckBox(checkLabel, false);
        if (destructive) {
            setDestructive();
        }
    }

    /** Shows the check box checked. */
    public void setChecked() {
        addCheckBox(checkLabel, true);
    }
}
