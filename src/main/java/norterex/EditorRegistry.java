package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The editors of a page or dialog whose input is checked before it is accepted, each with its validator.
 */
public final class EditorRegistry implements PreferencePage {
    private static final EditorRegistry DEFAULTS = new EditorRegistry();

    private final Map<Editor, EditorValidator> validators = new LinkedHashMap<>();

    @NotNull
    public static EditorRegistry defaults() {
        return DEFAULTS;
    }

    @Override
    public void registerCheckingEditor(@NotNull Editor editor, @NotNull EditorValidator validator) {
        validators.put(editor, validator);
    }

    /** Checks all editors; on the first invalid one it takes the focus and its problem is thrown. */
    public void check() throws ValidationException {
        for (Map.Entry<Editor, EditorValidator> entry : validators.entrySet()) {
            try {
                entry.getValue().checkEditor(entry.getKey());
            } catch (ValidationException e) {
                entry.getKey().setFocus();
                throw e;
            }
        }
    }
}
