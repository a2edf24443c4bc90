package norterex;

/**
 * Something whose work can be cancelled and that tells whether it was.
 */
public interface Cancellable {
    boolean isCancelled();
}
