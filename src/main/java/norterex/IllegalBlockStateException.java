package norterex;

/**
 * Thrown when an operation finds its object in a state it cannot work in.
 */
public class IllegalBlockStateException extends IllegalStateException {
    public IllegalBlockStateException() {
    }

    public IllegalBlockStateException(String message) {
        super(message);
    }

    public IllegalBlockStateException(Throwable cause) {
        super(cause);
    }
}
