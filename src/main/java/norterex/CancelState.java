package norterex;

/**
 * Whether a task was asked to stop; a state that is not cancellable ignores the request.
 */
final class CancelState implements Cancellable {
    private final boolean cancellable;
    private volatile boolean cancelled;

    CancelState(boolean cancellable) {
        this.cancellable = cancellable;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled && cancellable;
    }

    @Override
    public void reset() {
        cancelled = false;
    }
}
