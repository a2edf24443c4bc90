package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What the actions of a repository window work on at a moment: the view state, the window's action context and the
 * target of navigation; each may be missing while no repository is shown.
 */
public final class ActionState {
    /**
     * All fields are final, so this one instance is shared for every state with nothing to show.
     */
    public static final ActionState EMPTY = new ActionState(null, null, null);

    @Nullable
    public final RepositoryViewState context;
    @Nullable
    public final ActionContext actionContext;
    @Nullable
    public final ActionTarget actionTarget;

    public ActionState(@Nullable RepositoryViewState context, @Nullable ActionContext actionContext, @Nullable ActionTarget actionTarget) {
        this.context = context;
        this.actionContext = actionContext;
        this.actionTarget = actionTarget;
    }
}
