package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the message dialogs that a dialog shows over itself, titled like the dialog's shell.
 */
final class CleanConfirmDialogFactory {
    private CleanConfirmDialogFactory() {
    }

    @NotNull
    static LicenseDialog createInformation(@NotNull String key, @NotNull UiContext uiContext, @NotNull String message,
                                           @Nullable String details, boolean resizable, @NotNull Shell shell) {
        return LicenseDialog.createInformation(key, shell.getText(), message, details, resizable, uiContext);
    }
}
