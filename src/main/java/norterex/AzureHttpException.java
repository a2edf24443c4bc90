package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A request to a hosting provider's web API failed; unchecked, as it passes through the generic request code.
 */
public class AzureHttpException extends RuntimeException {
    public AzureHttpException(@NotNull String message) {
        super(message);
    }

    public AzureHttpException(@NotNull Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
