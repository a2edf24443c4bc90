package norterex;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action of a repository window that works in some of its views: it follows the host's context and is enabled
 * when the current view is one of them and the subclass accepts the context.
 */
public abstract class ActionBase extends Command {
    @NotNull
    private final ActionHost host;
    @NotNull
    private final Set<RepositoryView> views;
    /**
     * Held in a field so that detach removes the same instance that attach added.
     */
    private final ContextListener listener = this::update;

    protected ActionBase(@NotNull ActionHost host, @NotNull RepositoryView... views) {
        this.host = host;
        // No views means every view. EnumSet.of(first, all) lists the first view twice, which a
        // set ignores.
        this.views = views.length == 0 ? EnumSet.allOf(RepositoryView.class) : EnumSet.of(views[0], views);
    }

    @NotNull
    protected ActionHost getHost() {
        return host;
    }

    @Override
    protected void attach() {
        host.addListener(listener);
        // Updating at once makes the state right before the first context change arrives.
        update();
    }

    public void detach() {
        host.removeListener(listener);
    }

    /** Brings text and enabled state in line with the host's context. */
    public void update() {
        final RepositoryViewState context = host.getContext();
        final ActionContext actionContext = host.getActionContext();
        updateText(context, actionContext);
        // Disabled whenever the view state or the action context is missing.
        setEnabled(context != null && actionContext != null && isEnabled(context, actionContext));
    }

    /** A menu reads the text when it adds the item, so the text follows the context with the enabled state. */
    @Override
    public void updateEnabled() {
        updateText(host.getContext(), host.getActionContext());
        super.updateEnabled();
    }

    @Override
    protected boolean isAvailable() {
        final RepositoryViewState context = host.getContext();
        final ActionContext actionContext = host.getActionContext();
        return context != null && actionContext != null && isEnabled(context, actionContext);
    }

    @Override
    public boolean isVisible() {
        final RepositoryViewState context = host.getContext();
        // Visibility needs only the view state; the action context may be null here.
        return context != null && isVisibleFor(context, host.getActionContext());
    }

    @Override
    protected void execute() {
        final RepositoryViewState context = host.getContext();
        final ActionContext actionContext = host.getActionContext();
        // Checked again at run time, so a stale enabled state cannot run the action outside its
        // views.
        if (context != null && actionContext != null && isEnabled(context, actionContext)) {
            execute(context, actionContext);
        }
    }

    public void setDisplayName(@NotNull String name) {
        setLabel(name);
    }

    // The hooks below hand on to the next one; a subclass overrides the one it names its check or work by.
    protected boolean isEnabled(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
        // The view check comes first; a subclass that overrides isEnabled without calling super
        // drops it.
        return views.contains(context.getView()) && canExecute(context, actionContext);
    }

    protected boolean canExecute(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
        return canApply(context, actionContext);
    }

    protected boolean canApply(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
        return true;
    }

    protected boolean isVisibleFor(@NotNull RepositoryViewState context, @Nullable ActionContext actionContext) {
        return views.contains(context.getView());
    }

    /**
     * Does nothing by default; it may be called with a null view state or action context.
     */
    protected void updateText(@Nullable RepositoryViewState context, @Nullable ActionContext actionContext) {
    }

    protected void execute(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
        performFor(context, actionContext);
    }

    protected void performFor(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
        applyAction(context, actionContext);
    }

    protected void applyAction(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    }
}
