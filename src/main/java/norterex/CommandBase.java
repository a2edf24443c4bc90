package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action of a repository window that works in all its views; a subclass names its check and its work by one of
 * the hooks below.
 */
public abstract class CommandBase extends ActionBase {
    @NotNull
    private SwitchState switchState = SwitchState.off;
    @NotNull
    private ScopeGroup kinds = ScopeGroup.NONE;

    protected CommandBase(@NotNull ActionHost host) {
        super(host);
    }

    public void setState(@NotNull SwitchState state) {
        switchState = state;
    }

    /** The kinds of selection the command is offered for. */
    public void setState(@NotNull ScopeGroup kinds) {
        this.kinds = kinds;
    }

    @NotNull
    public ScopeGroup getKinds() {
        return kinds;
    }

    /** How the command runs what it starts. */
    @NotNull
    protected QueryOptions getOptions() {
        return Collector.defaultOptions();
    }

    /** Brings the command in line with the context of its host again. */
    protected void contextChanged() {
        // Like reload, this only updates the command.
        update();
    }

    protected void reload() {
        update();
    }

    @Override
    protected boolean canApply(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
        // Checks run canApply, then isAvailable, then isApplicable, which allows everything by
        // default. Override the level that fits.
        return isAvailable(context, actionContext);
    }

    protected boolean isAvailable(@NotNull RepositoryViewState context, @Nullable ActionContext actionContext) {
        return isApplicable(context, actionContext);
    }

    protected boolean isApplicable(@NotNull RepositoryViewState context, @Nullable ActionContext actionContext) {
        return true;
    }

    @Override
    protected void applyAction(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
        // Work runs applyAction, then perform, then performAction, which does nothing by default.
        // A subclass that overrides none of them does nothing.
        perform(context, actionContext);
    }

    protected void perform(@NotNull RepositoryViewState context, @Nullable ActionContext actionContext) {
        performAction(context, actionContext);
    }

    protected void performAction(@NotNull RepositoryViewState context, @Nullable ActionContext actionContext) {
    }
}
