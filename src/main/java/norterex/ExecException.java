package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The content of a file could not be read to check how Git converts it.
 */
public class ExecException extends Exception {
    public ExecException(@NotNull Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
