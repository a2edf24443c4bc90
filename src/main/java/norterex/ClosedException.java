package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An internal state that must not happen; carries a key and optional details for the error report.
 */
public class ClosedException extends RuntimeException {
    public ClosedException(@NotNull String key) {
        super(key);
    }

    public ClosedException(@NotNull String key, @Nullable String details) {
        super(details != null ? key + ": " + details : key);
    }

    public ClosedException(@NotNull String key, @Nullable String details, @Nullable Throwable cause) {
        super(details != null ? key + ": " + details : key, cause);
    }

    public ClosedException(@NotNull String key, @Nullable Throwable cause) {
        super(key, cause);
    }
}
