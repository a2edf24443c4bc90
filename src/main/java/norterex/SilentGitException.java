package norterex;

/**
 * A git failure that has already been handled and must not be reported to the user again.
 */
public class SilentGitException extends GitException {
    public SilentGitException(String message, Throwable cause) {
        super(message, cause);
    }
}
