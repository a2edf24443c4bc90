/*
 * Base of commands bound to one fixed target object: the command counts as having content while
 * the target is available, and running it hands that target to performAction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A command that copies something of its target, e.g. the selected rows of a table, to the clipboard.
 */
public abstract class AbstractClipboardAction extends Command {
    @NotNull
    private final Object target;

    protected AbstractClipboardAction(@NotNull Object target) {
        this.target = target;
    }

    protected void initialize() {
        updateEnabled();
    }

    protected boolean hasIssues(@NotNull Object target) {
        return isAvailable(target);
    }

    protected boolean hasIssues(@NotNull IssueTable table) {
        return isAvailable(table);
    }

    /**
     * A target that is not a ParentControl is always available; a ParentControl is available until
     * its control is disposed.
     */
    private static boolean isAvailable(@NotNull Object target) {
        return !(target instanceof ParentControl table) || !table.getControl().isDisposed();
    }

    protected abstract void performAction(@NotNull Object target);

    @Override
    protected boolean hasContent() {
        return hasIssues(target);
    }

    @Override
    protected void runAction() {
        performAction(target);
    }
}
