package norterex;

/**
 * Lets a long-running operation find out whether it is to stop.
 */
public interface ProgressMonitor2 {
    ProgressMonitor2 NONE = () -> {
    };

    /**
     * @throws CancelledException if the operation has been cancelled
     */
    void checkCancelled() throws CancelledException;
}
