package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A refresh of a repository's files failed; the cause tells why.
 */
public class RefreshFailure extends RuntimeException {
    public RefreshFailure(@NotNull Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
