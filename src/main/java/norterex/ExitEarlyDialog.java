/*
 * A question dialog asked when AI setup is left early, offering to enable the features already
 * chosen, exit without enabling them, or go back to setup.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

class ExitEarlyDialog extends AbstractDialog {
    public ExitEarlyDialog(@NotNull UiContext uiContext) {
        super(QUESTION, "sgAiSetupExitEarly", "AI Setup", "Enable already selected AI features?", "You have selected some AI features. Do you want to enable them now, or exit the setup without enabling them?", uiContext);
    }

    @Override
    protected Button addButtons(@NotNull ButtonBar buttonBar, @NotNull ButtonArgs buttonArgs) {
        // Both exit choices are affirmation buttons that get the shared button arguments, and this
        // first one is returned to the caller.
        Button btn = addButton("Enable and Exit", 8, ButtonType.AFFIRMATION, buttonBar, buttonArgs);
        addButton("Exit without Enabling", 4, ButtonType.AFFIRMATION, buttonBar, buttonArgs);
        // The cancel button is added with null arguments, unlike the two exit buttons.
        addButton("Back to Setup", -1, ButtonType.CANCEL, buttonBar, null);
        return btn;
    }
}
