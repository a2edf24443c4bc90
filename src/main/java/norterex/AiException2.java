package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when a background request was cancelled or could not get what it needs to go on.
 */
public class AiException2 extends Exception {
    public AiException2() {
        super("Cancelled");
    }

    public AiException2(@NotNull Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public static void checkCancelled(@NotNull CancelToken cancelToken) throws AiException2 {
        if (cancelToken.isCancelled()) {
            throw new AiException2();
        }
    }
}
