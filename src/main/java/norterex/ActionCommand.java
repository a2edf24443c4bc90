package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The command of a window for one of its actions: it runs the action on the window's current action state and is
 * enabled while the action is.
 */
public final class ActionCommand extends Command {
    @NotNull
    private final PatchActionBase action;
    @NotNull
    private final ActionHost host;

    public ActionCommand(@NotNull String label, @NotNull PatchActionBase action, @NotNull ActionHost host) {
        super(label);
        this.action = action;
        this.host = host;
    }

    @Override
    protected boolean isAvailable() {
        final ActionState state = host.getActionState();
        return state.context != null && state.actionContext != null && action.isAvailable(state.context, state.actionContext)
               && action.isEnabled(state.context, state.actionContext);
    }

    @Override
    protected void execute() {
        final ActionState state = host.getActionState();
        if (isAvailable()) {
            action.execute(state.context, state.actionContext);
        }
    }
}
