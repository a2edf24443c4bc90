package norterex;

/**
 * Receives the result of a dialog or of an operation that asked the user: the id of the button chosen.
 */
@FunctionalInterface
public interface ResultHandler {
    void handleResult(int result);
}
