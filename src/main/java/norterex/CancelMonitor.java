package norterex;

/**
 * Lets a long-running operation find out whether it is to stop.
 */
public interface CancelMonitor {
    /**
     * A monitor that never throws, for callers that have nothing to cancel.
     */
    CancelMonitor NONE = () -> {
    };

    /**
     * @throws CancelledException if the operation has been cancelled
     */
    void checkCancelled() throws CancelledException;
}
