package norterex;

/**
 * Thrown by a paged read of a hosting service when it stops before its last page.
 */
final class AbortException extends RuntimeException {
    AbortException(String message) {
        super(message);
    }
}
