/*
 * Base of history-view actions that act on the current commit selection. canExecute reads the
 * selection from the view state and vetoes only when checkEditable answers false; otherwise it
 * defers to the subclass's isEnabledFor. execute hands the same selection to the three-argument
 * execute, which by default calls performOn. performOn does nothing unless overridden.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action of the log on the selected commits.
 */
public abstract class CommitActionBase extends ActionBase {
    public static final TaskContext DEFAULT_ACTION = TaskContext.DEFAULT;

    /**
     * Always DEFAULT_ACTION, since it is final and initialised here rather than in the
     * constructor.
     */
    @NotNull
    protected final TaskContext taskContext = DEFAULT_ACTION;

    protected CommitActionBase(@NotNull String label, @NotNull ActionHost host) {
        super(host, RepositoryView.history);
        setLabel(label);
    }

    @Override
    protected boolean canExecute(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
        final CommitSelection selection = context.getCommitSelection();
        final Boolean editable = checkEditable(selection);
        // Only an explicit FALSE disables the action. The default answer, null, leaves the
        // decision entirely to isEnabledFor.
        return !Boolean.FALSE.equals(editable) && isEnabledFor(selection, context, actionContext);
    }

    @Override
    protected void execute(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
        execute(context.getCommitSelection(), context, actionContext);
    }

    /** Whether the selected commits can be edited; null when the action does not care. */
    @Nullable
    protected Boolean checkEditable(@NotNull CommitSelection selection) {
        return null;
    }

    protected abstract boolean isEnabledFor(@NotNull CommitSelection selection, @NotNull RepositoryViewState context, @NotNull ActionContext actionContext);

    /**
     * Subclasses may override either this or performOn; overriding this one bypasses performOn.
     */
    protected void execute(@NotNull CommitSelection selection, @NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
        performOn(selection, context, actionContext);
    }

    protected void performOn(@NotNull CommitSelection selection, @NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    }
}
