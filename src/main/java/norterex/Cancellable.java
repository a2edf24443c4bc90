package norterex;

/**
 * Something whose work can be cancelled and that tells whether it was.
 */
public interface Cancellable {
    boolean isCancelled();

    /** Sets or clears the cancelled state; only for implementations that can be cancelled from outside. */
    default void setCancelled(boolean cancelled) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is cancelled only by itself");
    }

    /** Makes it ready to run again. */
    default void reset() {
        setCancelled(false);
    }
}
