package norterex;

import org.jetbrains.annotations.Nullable;

public class RefException extends GitException {
    public RefException(@Nullable String message) {
        super(message);
    }

    public RefException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    public RefException(@Nullable Throwable cause) {
        super(cause);
    }

    public RefException(@Nullable Throwable cause, @Nullable String message, @Nullable String details) {
        super(message, details, cause);
    }
}
