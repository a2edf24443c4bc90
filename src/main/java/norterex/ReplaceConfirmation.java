/*
 * Runs after the user has answered the confirm dialog. It first stores the dialog's checkbox
 * choice as an option, then hands the message and the selection flag to the commit controller.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Replaces the commit message once the user confirmed it, remembering when the user wants no more questions.
 */
final class ReplaceConfirmation extends BackgroundTask {
    private final CommitController controller;
    private final OptionStore options;
    private final ConfirmDialog dialog;
    private final String message;
    private final boolean selectMessage;

    ReplaceConfirmation(@NotNull CommitController controller, @NotNull OptionStore options, @NotNull ConfirmDialog dialog,
                        @NotNull String message, boolean selectMessage) {
        this.controller = controller;
        this.options = options;
        this.dialog = dialog;
        this.message = message;
        this.selectMessage = selectMessage;
    }

    @Override
    protected void runAction() {
        // Only a checked box writes the option; an unchecked box leaves any earlier stored value
        // as it was.
        if (dialog.isChecked()) {
            options.setBoolean("commit.std.replaceWarning", true);
        }
        controller.commitMessageText(message, selectMessage);
    }
}
