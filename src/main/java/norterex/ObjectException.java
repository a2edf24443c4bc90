package norterex;

/**
 * An object of the repository's database that is not what it was expected to be.
 */
public class ObjectException extends RefException {
    public ObjectException(String message) {
        super(message);
    }
}
