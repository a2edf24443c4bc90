/*
 * Reports a settings value that failed validation, along with the editor it concerns and optional
 * details beyond the message.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class SettingsValidationException extends Exception {
    @Nullable
    private final Object editor;
    @Nullable
    private final String details;

    public SettingsValidationException(@Nullable Object editor, @Nullable String key, @Nullable String message) {
        // The details are left null.
        this(editor, key, message, null);
    }

    public SettingsValidationException(@Nullable Object editor, @Nullable String key, @Nullable String message, @Nullable String details) {
        super(message);
        this.editor = editor;
        this.details = details;
    }

    @Nullable
    public Object getEditor() {
        return editor;
    }

    @Nullable
    public String getDetails() {
        return details;
    }
}
