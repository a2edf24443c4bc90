/*
 * Runs the task with the given UUID, and may throw on cancellation.
 */
package norterex;

import java.util.UUID;

public interface UuidTaskRunner {
    void run(UUID taskId, CancelToken token) throws RequestCancelledException;
}
