package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when a background request was cancelled or could not get what it needs to go on.
 */
public class RequestCancelledException extends Exception {
    public RequestCancelledException() {
        super("Cancelled");
    }

    public RequestCancelledException(@NotNull Throwable cause) {
        // The message is taken from the cause, so it is null when the cause has none.
        super(cause.getMessage(), cause);
    }

    /**
     * Returns normally unless the token is cancelled.
     */
    public static void checkCancelled(@NotNull CancelToken cancelToken) throws RequestCancelledException {
        if (cancelToken.isCancelled()) {
            throw new RequestCancelledException();
        }
    }
}
