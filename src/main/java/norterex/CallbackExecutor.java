package norterex;

/**
 * Runs the callbacks of background work for a view; once the view is disposed, callbacks are dropped.
 */
public interface CallbackExecutor {
    /**
     * True once the view is disposed, after which its callbacks are dropped.
     */
    boolean isDisposed();
}
