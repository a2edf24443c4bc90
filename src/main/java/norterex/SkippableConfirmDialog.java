package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A confirmation that {@link #open()} answers with {@link AbstractDialog#OK} when the user confirmed;
 * when the user has turned the confirmations off, it is confirmed without being shown.
 */
public class SkippableConfirmDialog extends ConfirmDialog {
    private int width;
    /**
     * The dialog shows unless setOption turned it off.
     */
    private boolean show = true;

    public SkippableConfirmDialog(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                          @NotNull String confirmLabel, @NotNull UiContext uiContext) {
        super(key, title, message, details, confirmLabel, false, uiContext);
    }

    /** Sets the width of the dialog's list in pixels and whether the dialog is to be shown at all; the key names the option. */
    public void setOption(@NotNull String settingsKey, int width, boolean show) {
        this.width = width;
        this.show = show;
    }

    protected int getWidth() {
        return width;
    }

    @Override
    public int open() {
        // A dialog that is not shown counts as confirmed.
        if (!show) {
            return OK;
        }
        // Any answer other than CONFIRM, closing the dialog included, becomes CANCEL.
        return super.open() == CONFIRM ? OK : CANCEL;
    }
}
