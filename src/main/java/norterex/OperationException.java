package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An operation could not start, e.g. because the repository is not in the state it needs.
 */
public class OperationException extends GitException {
    /**
     * Carries only a message; no cause is wrapped.
     */
    public OperationException(@NotNull String message) {
        super(message);
    }
}
