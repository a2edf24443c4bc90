package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The window part that hosts actions: it shows the repository's views and tells its listeners when the context changes.
 */
public interface ActionHost {
    @NotNull
    ActionContext getActionContext();

    @NotNull
    ActionContext2 getContext();

    @NotNull
    RepositoryView getRequestedView();

    @NotNull
    RepositoryView getView();

    boolean isShowAdvanced();

    void addListener(@NotNull ContextListener listener);

    void removeListener(@NotNull ContextListener listener);

    void setStateListener(@Nullable ContextListener listener);

    void requestView(@NotNull RepositoryView view, @Nullable PanelKind panel);

    void showView(@NotNull RepositoryView view, @NotNull PanelKind panel);

    void showEmptyState(@NotNull EmptyMarker marker);

    void detach();

    void refresh();

    void updateActions();

    void onChanged();

    @Nullable
    PanelKind getRequestedPanel();

    @NotNull
    ActionState getActionState();

    @NotNull
    default ActionState getState() {
        return getActionState();
    }

    @Nullable
    ActionTarget getActionTarget();

    /** Shows the model of the repository, or no repository for null. */
    void setModel(@Nullable RepositoryModel model);
}
