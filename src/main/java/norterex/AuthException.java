package norterex;

/**
 * A git operation failed at authentication: the credentials were rejected, or could not be asked for.
 */
public class AuthException extends GitException {
    private final boolean authFailure;

    public AuthException(String message, boolean authFailure) {
        super(message);
        this.authFailure = authFailure;
    }

    /** Whether the credentials were rejected, rather than missing. */
    public boolean isAuthFailure() {
        return authFailure;
    }
}
