/*
 * Queued task that runs one overlap computation with the token it was started under, so the runner
 * can later tell whether the run is stale.
 */
package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

class OverlapCalculator implements ProgressTask {
    final UuidTaskRunner task;
    final UUID token;

    OverlapCalculator(TokenedTaskRunner runner, UuidTaskRunner task, UUID token) {
        this.task = task;
        this.token = token;
    }

    @Override
    public String getName() {
        return "overlap calculation";
    }

    @Override
    public void execute(@NotNull CancelToken cancel) throws RequestCancelledException {
        try {
            this.task.run(this.token, cancel);
        } catch (RequestCancelledException ex) {
            throw ex;
        } catch (Exception e) {
            if (DebugFlags.enabled) {
                throw e;
            }
            ErrorHandler.handle(e);
        }
    }
}
