package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the user about invalid input in settings: focuses the editor that holds it and shows the message.
 */
final class ValidationErrors {
    private ValidationErrors() {
    }

    public static void show(@NotNull SettingsValidationException exception, @NotNull UiContext uiContext) {
        if (exception.getEditor() instanceof Editor editor) {
            editor.setFocus();
        }
        Dialogs.showWarning("sgSettingsInvalid", "Settings", "The settings are invalid.", exception.getMessage(), false, uiContext);
    }
}
