/*
 * Signals a stopped operation. check turns a token's cancelled state into this exception, and the
 * cause constructor keeps the cause's message, or "Cancelled" when the cause has none.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when the user or a cancel token stopped an operation.
 */
public class CancelledException extends GitException {
    public CancelledException() {
        this("Cancelled");
    }

    public CancelledException(@NotNull String message) {
        super(message);
    }

    public CancelledException(@NotNull Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : "Cancelled", cause);
    }

    public static void check(@NotNull CancelToken cancelToken) throws CancelledException {
        // Never throws for CancelToken.NONE, whose isCancelled falls back to isFinished and so
        // returns false.
        if (cancelToken.isCancelled()) {
            throw new CancelledException();
        }
    }
}
