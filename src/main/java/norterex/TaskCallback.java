package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the progress, the output and the end of a task that runs on a repository.
 */
public interface TaskCallback extends OperationHandle {
    void handleNode(ProgressNode node);

    TaskResultSink getResultSink();

    /** Called when the task ended; the returned result runs on the UI thread. */
    Result onCompleted(@Nullable String output, @Nullable GitException exception);

    @Override
    @NotNull
    default CommandOutputSink getOutput() {
        final TaskResultSink sink = getResultSink();
        return new CommandOutputSink() {
            @Override
            public void printLine(@NotNull String line) {
                sink.write(line);
            }

            @Override
            public void printError(@NotNull String line) {
                sink.writeError(line);
            }

            @Override
            public OutputMode getOutputMode() {
                return sink.getOutputMode();
            }
        };
    }

    @Override
    @Nullable
    default Result finish(@Nullable String message, @Nullable GitException exception) {
        return onCompleted(message, exception);
    }
}
