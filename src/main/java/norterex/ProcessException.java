package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Starting or running an external process failed.
 */
public class ProcessException extends RuntimeException {
    public ProcessException(@NotNull String message) {
        super(message);
    }

    public ProcessException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }
}
