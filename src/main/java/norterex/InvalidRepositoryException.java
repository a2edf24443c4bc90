package norterex;

/** Indicates that something is wrong with the repository */
public class InvalidRepositoryException extends RefException {
    /**
     * Carries a message only, with no cause.
     */
    public InvalidRepositoryException(String message) {
        super(message);
    }
}
