package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An external process was stopped before it ended, because it was cancelled or the waiting thread was interrupted.
 */
public class ProcessInterruptedException extends ProcessException {
    public ProcessInterruptedException(@NotNull String message) {
        super(message);
    }
}
