package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the actions of menus and tool bars: they are shown when applicable to the context, enabled when they
 * can run on it, and update their title from it. Subclasses override the steps they need.
 */
public abstract class PatchActionBase {

    @NotNull
    protected final ActionHost host;
    @Nullable
    private String displayName;
    private boolean active;
    /**
     * Copy-on-write, so a listener may add or remove listeners while notifyChanged iterates a
     * snapshot.
     */
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();

    protected PatchActionBase(@NotNull ActionHost host) {
        this.host = host;
    }

    @NotNull
    protected UiContext getUiContext() {
        return host.getUiContext();
    }

    /**
     * Root of the query chains. isEnabled, isVisible and isCandidate all end here, so overriding
     * only this changes both showing and enabling.
     */
    protected boolean isApplicable(@NotNull RepositoryViewState context, @Nullable ActionContext event) {
        return true;
    }

    protected boolean isAvailable(@NotNull RepositoryViewState context, @Nullable ActionContext event) {
        return isApplicable(context, event);
    }

    /**
     * Chain: isVisible, then isVisibleFor, then isAvailable, then isApplicable. Overriding a step
     * replaces every step after it.
     */
    protected boolean isVisible(@NotNull RepositoryViewState context, @Nullable ActionContext event) {
        return isVisibleFor(context, event);
    }

    protected boolean isVisibleFor(@NotNull RepositoryViewState context, @Nullable ActionContext event) {
        return isAvailable(context, event);
    }

    /**
     * Whether the action is shown for a repository in the given state; by default for all known states.
     */
    protected boolean isVisibleFor(@Nullable RepoState state) {
        // An unknown (null) state hides the action.
        return state != null;
    }

    protected boolean isCandidate(@NotNull RepositoryViewState context, @Nullable ActionContext event) {
        return isAvailable(context, event);
    }

    protected boolean accepts(@NotNull RepositoryViewState context, @Nullable ActionContext event) {
        return isCandidate(context, event);
    }

    protected boolean isActive(@NotNull RepositoryViewState context, @Nullable ActionContext event) {
        return accepts(context, event);
    }

    /**
     * Chain: isEnabled, isActive, accepts, isCandidate, isAvailable, isApplicable. Overriding a
     * step replaces every step after it.
     */
    protected boolean isEnabled(@NotNull RepositoryViewState context, @Nullable ActionContext event) {
        return isActive(context, event);
    }

    /**
     * Chain: execute, perform, performAction, performFor, process.
     */
    protected void execute(@NotNull RepositoryViewState context, @NotNull ActionContext event) {
        perform(context, event);
    }

    protected void perform(@NotNull RepositoryViewState context, @NotNull ActionContext event) {
        performAction(context, event);
    }

    protected void performAction(@NotNull RepositoryViewState context, @NotNull ActionContext event) {
        performFor(context, event);
    }

    protected void performFor(@NotNull RepositoryViewState context, @NotNull ActionContext event) {
        process(context, event);
    }

    /**
     * The last step of {@link #execute}; subclasses override this or one of the steps before.
     */
    protected void process(@NotNull RepositoryViewState context, @NotNull ActionContext event) {
        final RefStorage remote = context.getRefSelection().getRemote();
        // Nothing happens when the selection has no remote.
        if (remote != null) {
            performOnRemote(context.getRepository(), remote, context, event, event.getEnvironment().getUiContext());
        }
    }

    /** The last step for actions on a remote: runs when exactly one remote is selected. */
    protected void performOnRemote(@NotNull Model model, @NotNull RefStorage refs, @NotNull RepositoryViewState context,
                                   @NotNull ActionContext event, @NotNull UiContext ui) {
    }

    /**
     * Updates title and state of the action for the context (null when there is none).
     */
    protected void updateTitle(@Nullable RepositoryViewState context, @Nullable ActionContext event) {
        // Without a context or an event the action is inactive, and isEnabled is not called, since
        // it takes a non-null context.
        active = context != null && event != null && isEnabled(context, event);
        // Runs after active is set, so subclasses can read isActive() here.
        processItem(context, event);
    }

    protected void processItem(@Nullable RepositoryViewState context, @Nullable ActionContext event) {
    }

    protected void updateText(@Nullable RepositoryViewState context, @Nullable ActionContext event) {
        updateTitle(context, event);
    }

    /** The enabled check of this base, for subclasses that override {@link #isEnabled} and still want it. */
    protected final boolean isBaseEnabled(@NotNull RepositoryViewState context, @Nullable ActionContext event) {
        // Calls isActive rather than isEnabled, so an override of isEnabled can call it without
        // recursing.
        return isActive(context, event);
    }

    /**
     * Whether the action was enabled at the last {@link #updateTitle}.
     */
    protected final boolean isActive() {
        return active;
    }

    public void addChangeListener(@NotNull Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(@NotNull Runnable listener) {
        changeListeners.remove(listener);
    }

    /** Tells the widgets showing this action to update, e.g. repaint what it draws. */
    protected void notifyChanged() {
        for (Runnable listener : changeListeners) {
            listener.run();
        }
    }

    /**
     * recordPath, setTitle and setDisplayName all write the same field; the last call wins.
     */
    protected final void recordPath(@Nullable String path) {
        setDisplayName(path);
    }

    protected final void setTitle(@Nullable String title) {
        setDisplayName(title);
    }

    public final void setDisplayName(@Nullable String displayName) {
        this.displayName = displayName;
    }

    @Nullable
    public final String getDisplayName() {
        return displayName;
    }
}
