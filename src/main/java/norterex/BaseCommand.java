/*
 * Binds a command to a selection fixed at construction. hasContent asks the subclass's
 * isApplicable about that selection, and execute passes the same selection to runOn.
 */
package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

/**
 * A command on a fixed selection: enabled when the subclass finds the selection applicable, running on it when invoked.
 */
public abstract class BaseCommand extends Command {
    @NotNull
    protected final ActionSelection selection;
    @NotNull
    protected final RepositoryActionHost host;
    @NotNull
    protected final ActionEnvironment context;
    @NotNull
    protected final AppContext actionEnvironment;

    protected BaseCommand(@NotNull ActionSelection selection, @NotNull RepositoryActionHost host, @NotNull AppContext app) {
        this.selection = selection;
        this.host = host;
        // The executor is read from the host once, when the command is built.
        this.context = host.getExecutor();
        this.actionEnvironment = app;
    }

    protected abstract boolean isApplicable(@NotNull ActionSelection selection);

    protected abstract void runOn(@NotNull Object selection);

    /**
     * Final, so subclasses cannot change how the enabled state is first computed by the base
     * Command's updateEnabled.
     */
    protected final void initialize() {
        updateEnabled();
    }

    @Override
    protected boolean hasContent() {
        return isApplicable(selection);
    }

    @Override
    protected void execute() {
        runOn(selection);
    }
}
