package norterex;

/**
 * A pack file of the repository that could not be read.
 */
public class PackException extends RefException {
    public PackException(String message, Throwable cause) {
        super(message, cause);
    }
}
