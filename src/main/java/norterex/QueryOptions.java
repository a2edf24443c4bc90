package norterex;

/**
 * How a tool is run.
 */
public interface QueryOptions {
    /** Whether the task that starts the tool waits until it has exited. */
    boolean isWaitForExit();
}
