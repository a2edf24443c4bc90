package norterex;

import org.jetbrains.annotations.NotNull;

public final class Errors {
    private Errors() {
    }

    /** The innermost cause of the error, the error itself if it has none. */
    @NotNull
    public static Throwable rootCause(@NotNull Throwable error) {
        Throwable cause = error;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }
}
