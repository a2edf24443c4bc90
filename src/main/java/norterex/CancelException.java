package norterex;

/**
 * Thrown from a callback to stop the work that calls it because the user cancelled.
 */
public class CancelException extends RuntimeException {
    public CancelException() {
        super("Cancelled");
    }
}
