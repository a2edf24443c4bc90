/*
 * Checked exception for failed validation, with or without a message; a null message is allowed.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class ValidationException extends Exception {
    public ValidationException() {
        super();
    }

    public ValidationException(@Nullable String message) {
        super(message);
    }
}
