package norterex;

import org.jetbrains.annotations.NotNull;

// Checks the input of an editor and reports a problem by throwing.
public interface EditorValidator {
    void checkEditor(@NotNull Editor editor) throws ValidationException;
}
