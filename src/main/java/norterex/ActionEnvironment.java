package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The environment in which actions run their jobs and report back: the runners, the refresh sink and the UI context.
 */
public interface ActionEnvironment {
    @NotNull
    CompletionCallback getCompletionCallback();

    @NotNull
    default RefreshSink getFrame() {
        return getRefreshSink();
    }

    @NotNull
    default RefreshSink getRefresh() {
        return getRefreshSink();
    }

    @NotNull
    RefreshSink getRefreshSink();

    @NotNull
    default UiContext getSettings2() {
        return getUiContext();
    }

    @NotNull
    UiContext getUiContext();

    /** Runs the job in the background, showing its progress as the options say. */
    void run(@NotNull Job job, @NotNull TaskOptions options);

    default void execute(@NotNull Job job, @NotNull TaskOptions options) {
        run(job, options);
    }

    /** The environment runs the jobs itself. */
    @NotNull
    default ActionEnvironment getRunner() {
        return this;
    }

    @NotNull
    default ActionEnvironment getTaskRunner() {
        return this;
    }

    @NotNull
    default ActionEnvironment getOperationRunner() {
        return this;
    }

    @NotNull
    default UiContext getCallback() {
        return getUiContext();
    }

    default void runTask(@NotNull Job job, @NotNull TaskOptions options) {
        run(job, options);
    }

    @NotNull
    default UiContext getContext() {
        return getUiContext();
    }

    @NotNull
    default UiContext getShell() {
        return getUiContext();
    }
}
