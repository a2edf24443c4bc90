package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Receives the progress, the output and the end of a task that runs on a repository.
 */
public interface TaskCallback {
    void handleNode(ProgressNode node);

    TaskResultSink getResultSink();

    /** Called when the task ended; the returned result runs on the UI thread. */
    Result onCompleted(@Nullable String output, @Nullable GitException exception);
}
