package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog that discards changes: OK asks the subclass to confirm, which then finishes by {@link #confirmAndDiscard()}
 * of this class to close the dialog.
 */
public abstract class DiscardDialogBase extends SubmoduleDialog {

    protected DiscardDialogBase(int style, @NotNull String key, @NotNull String title, @Nullable String message,
                                @Nullable Image icon, @NotNull UiContext uiContext) {
        super(style, key, title, message, icon, uiContext);
    }

    /** Sets the choice of the state to return to back to its default. */
    protected abstract void resetChoice();

    protected abstract void setStashable(boolean stashable);

    @Override
    protected void activate(int activationReason) {
        super.activate(activationReason);
        resetChoice();
    }

    @Override
    protected void okPressed() {
        confirmAndDiscard();
    }

    /** Closes the dialog with OK once the discarding is confirmed. */
    protected void confirmAndDiscard() {
        super.okPressed();
    }
}
