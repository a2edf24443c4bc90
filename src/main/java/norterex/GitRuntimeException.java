/*
 * An unchecked exception for Git failures, with four constructors that combine an optional message
 * and an optional cause.
 */
package norterex;

public class GitRuntimeException extends RuntimeException {
    public GitRuntimeException() {
    }

    public GitRuntimeException(String message) {
        super(message);
    }

    public GitRuntimeException(Throwable cause) {
        super(cause);
    }

    public GitRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
