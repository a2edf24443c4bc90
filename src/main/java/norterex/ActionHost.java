package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The window part that hosts actions: it shows the repository's views and tells its listeners when the context changes.
 */
public final class ActionHost {
    @NotNull
    private final CompletionCallback sessionSource;
    @NotNull
    private final ExecutionSettings executor;
    @NotNull
    private final UiContext uiContext;
    @NotNull
    private final AppContext appContext;
    /**
     * Copy-on-write, so a listener may add or remove listeners while onChanged iterates without a
     * ConcurrentModificationException.
     */
    private final List<ContextListener> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    private ContextListener stateListener;
    @NotNull
    private ActionState state = ActionState.EMPTY;
    @NotNull
    private RepositoryView view = RepositoryView.history;
    @NotNull
    private RepositoryView requestedView = RepositoryView.history;
    @Nullable
    private PanelKind requestedPanel;
    @Nullable
    private RepositoryModel model;
    @Nullable
    private ContextHolder viewState;
    @Nullable
    private ActionState attachedState;
    /**
     * A plain HashSet. setBusy and isBusy are expected on one thread.
     */
    private final Set<EmptyMarker> busyPanels = new HashSet<>();

    public ActionHost(@NotNull CompletionCallback sessionSource, @NotNull AppContext appContext, @NotNull ExecutionSettings executor, @NotNull UiContext uiContext) {
        this.sessionSource = sessionSource;
        this.appContext = appContext;
        this.executor = executor;
        this.uiContext = uiContext;
    }

    /** Where the actions get the Git session and the licence of the window from. */
    @NotNull
    public CompletionCallback getSessionSource() {
        return sessionSource;
    }

    @NotNull
    public AppContext getAppContext() {
        return appContext;
    }

    /** The UI context of the window, in which the actions show their dialogs. */
    @NotNull
    public UiContext getUiContext() {
        return uiContext;
    }

    /** Where the warnings about the repository are shown: the window of the actions. */
    @NotNull
    public UiContext getWarningHandler() {
        return uiContext;
    }

    @Nullable
    public ActionContext getActionContext() {
        return state.actionContext;
    }

    @Nullable
    public RepositoryViewState getContext() {
        return state.context;
    }

    /** The context of the repository the user has selected, if any. */
    @Nullable
    public RepositoryViewState getSelectedItem() {
        return getContext();
    }

    @Nullable
    public ActionTarget getActionTarget() {
        return state.actionTarget;
    }

    @NotNull
    public ActionState getActionState() {
        return state;
    }

    @NotNull
    public ActionState getState() {
        return getActionState();
    }

    @NotNull
    public RepositoryView getRequestedView() {
        return requestedView;
    }

    @Nullable
    public PanelKind getRequestedPanel() {
        return requestedPanel;
    }

    @NotNull
    public RepositoryView getView() {
        return view;
    }

    /** The key of the shown view, e.g. to keep per-view state apart. */
    @NotNull
    public String getViewKey() {
        // The enum constant name, e.g. "history" or "wt". Renaming a constant changes the key and
        // orphans state stored under the old one.
        return view.name();
    }

    /** Advanced options are offered in the working tree view only, where there is a repository to apply them to. */
    public boolean isShowAdvanced() {
        return model != null && view == RepositoryView.wt;
    }

    public void addListener(@NotNull ContextListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull ContextListener listener) {
        listeners.remove(listener);
    }

    public void setStateListener(@Nullable ContextListener listener) {
        this.stateListener = listener;
    }

    /** Asks the listeners to switch to the view (and panel, if given). */
    public void requestView(@NotNull RepositoryView view, @Nullable PanelKind panel) {
        this.requestedView = view;
        this.requestedPanel = panel;
        onChanged();
    }

    /**
     * The order matters. view and viewState are updated before requestView notifies the listeners,
     * so they read the new view.
     */
    public void showView(@NotNull RepositoryView view, @Nullable PanelKind panel) {
        this.view = view;
        if (viewState != null) {
            viewState.setView(view);
        }
        requestView(view, panel);
        updateActions();
    }

    public boolean isBusy(@NotNull EmptyMarker panel) {
        return busyPanels.contains(panel);
    }

    public void setBusy(@NotNull EmptyMarker panel, boolean busy) {
        // The set's add/remove result says whether anything changed. Repeating setBusy(panel,
        // true) doesn't trigger another update.
        if (busy ? busyPanels.add(panel) : busyPanels.remove(panel)) {
            updateActions();
        }
    }

    /**
     * The marker is not used. The state goes back to EMPTY but the model stays, and only the
     * context listeners are told, not the state listener.
     */
    public void showEmptyState(@NotNull EmptyMarker marker) {
        this.state = ActionState.EMPTY;
        onChanged();
    }

    /** Follows the controller of the repository that became active, taking over the view it shows. */
    public void attach(@NotNull RepositoryController controller, @NotNull ContextHolder viewState) {
        this.viewState = viewState;
        final RepositoryViewState context = new RepositoryViewContext(controller, viewState, this);
        final RepositoryActionContext actionContext = new RepositoryActionContext(controller, this, context);
        // Kept aside and not shown yet. state switches to it only in setModel, once a model with
        // repo paths arrives.
        this.attachedState = new ActionState(context, actionContext, actionContext);
        this.view = viewState.getView();
        onChanged();
        updateActions();
    }

    /** Forgets the repository shown; the listeners stay for the next one. */
    public void detach() {
        // Only the state listener is notified here, through updateActions; the context listeners
        // are not called.
        this.viewState = null;
        this.attachedState = null;
        this.model = null;
        this.state = ActionState.EMPTY;
        updateActions();
    }

    public void refresh() {
        onChanged();
        updateActions();
    }

    public void updateActions() {
        // Read once into a local, so a later setStateListener(null) can't clear it between the
        // check and the deferred call.
        final ContextListener listener = stateListener;
        if (listener != null) {
            // The call runs later through the executor, so the listener may see a state set after
            // this call.
            executor.execute(ui -> listener.contextChanged());
        }
    }

    public void onChanged() {
        // Called synchronously on the caller's thread, in the order the listeners were added.
        for (ContextListener listener : listeners) {
            listener.contextChanged();
        }
    }

    /** Shows the model of the repository, or no repository for null. */
    public void setModel(@Nullable RepositoryModel model) {
        this.model = model;
        // Shows the attached state only when there is a model, it has repo paths, and attach has
        // run; in every other case it shows EMPTY.
        this.state = model != null && model.getRepoPaths() != null && attachedState != null ? attachedState : ActionState.EMPTY;
        onChanged();
        updateActions();
    }
}
