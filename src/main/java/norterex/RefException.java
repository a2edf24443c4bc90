/*
 * An unchecked exception that can carry a details text beside its message; only the three-argument
 * constructor sets the details, and the other constructors leave them null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class RefException extends RuntimeException {
    @Nullable
    private final String details;

    public RefException(@Nullable String message) {
        this(message, (Throwable) null);
    }

    public RefException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
        this.details = null;
    }

    public RefException(@Nullable Throwable cause) {
        // The message is taken from the cause, and stays null when there is no cause.
        this(cause != null ? cause.getMessage() : null, cause);
    }

    public RefException(@Nullable Throwable cause, @Nullable String message, @Nullable String details) {
        super(message, cause);
        this.details = details;
    }

    @Nullable
    public String getDetails() {
        return details;
    }
}
