package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog with a title, a message, a content built by the subclass and OK and Cancel buttons; the subclass takes over
 * the hook for its content, its buttons and the work of the OK button that fits it.
 */
public abstract class SubmoduleDialog extends BaseDialog {

    protected SubmoduleDialog(int style, @NotNull String key, @NotNull String title, @Nullable String message,
                              @NotNull UiContext uiContext) {
        super(style, key, title, message, uiContext);
    }

    protected SubmoduleDialog(int style, @NotNull String key, @NotNull String title, @Nullable String message,
                              @Nullable Image icon, @NotNull UiContext uiContext) {
        super(style, key, title, message, icon, uiContext);
    }

    @NotNull
    @Override
    protected Control createContents(@NotNull Composite parent) {
        return createDialogArea(parent);
    }

    /** The content below the message; by default the message itself. */
    @NotNull
    protected Control createDialogArea(@NotNull Composite parent) {
        return super.createContents(parent);
    }

    @Override
    protected void buttonPressed(@NotNull ButtonBar bar) {
        addButtons(bar);
    }

    protected void addButtons(@NotNull ButtonBar bar) {
        configure(bar);
    }

    /** Adds the buttons; by default OK and Cancel. */
    protected void configure(@NotNull ButtonBar bar) {
        super.buttonPressed(bar);
    }

    @Override
    protected void runAsk() {
        okPressed();
    }

    /** The work of the OK button: by default the changes are applied and the dialog closes. */
    protected void okPressed() {
        super.runAsk();
    }

    @Override
    protected void saveSettings() {
        applyChanges();
    }

    protected void applyChanges() {
    }

    @Override
    public void close(int code) {
        onClose();
        super.close(code);
    }

    /** Called when the dialog closes, while its controls still exist. */
    protected void onClose() {
    }
}
