package norterex;

/**
 * Tells a running operation whether it shall stop; the setters pass hints about the operation's state to the token.
 */
public interface CancelToken {
    CancelToken NONE = new CancelToken() {
    };
    CancelToken DEFAULT = NONE;

    default boolean isCancelled() {
        return isFinished();
    }

    default boolean isFinished() {
        return false;
    }

    // The hints below matter only to tokens that show or track the operation; plain tokens ignore them.
    default void setCancelled(boolean cancelled) {
    }

    default void setCancellable(boolean cancellable) {
    }

    default void setInteractive(boolean interactive) {
    }

    default void setIdle(boolean idle) {
    }

    default void setEnded(boolean ended) {
    }
}
