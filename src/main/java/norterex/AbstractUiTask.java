/*
 * Turns the repository page's view-building hook into an abstract execute method, so subclasses
 * supply the work that builds the view's result from the progress, cancel token and UI context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository view task whose work may also fail with an AI error.
 */
public abstract class AbstractUiTask extends AbstractRepositoryPage {
    protected AbstractUiTask(@NotNull ExecutionSettings settings) {
        super(settings);
    }

    @Nullable
    protected abstract Result execute(@NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws RequestCancelledException, GitException;

    @Nullable
    @Override
    protected Result createView(@NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws RequestCancelledException, GitException {
        // Hands on the same arguments unchanged; a null result and any cancellation or Git
        // exception reach the caller as they are.
        return execute(progress, cancelToken, uiContext);
    }
}
