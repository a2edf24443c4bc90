/*
 * Base for feature-start actions: enablement and execution are fixed here, and subclasses supply
 * isPossible and perform. isEnabled rejects a missing ref snapshot or a non-NORMAL selection kind
 * before asking isPossible. execute hands perform to FeatureRunner along with the stored options.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class StartFeatureAction extends PatchActionBase
{

    private final FeatureOptions options;

    protected abstract boolean isPossible(
            @NotNull RefComparator comparator, @NotNull Model model, @NotNull RepositoryViewState ctx);

    protected abstract void perform(
            @NotNull RefComparator comparator, @NotNull RepositoryViewState ctx, @NotNull ActionContext actionContext);

    protected StartFeatureAction(FeatureOptions options, ActionHost host)
    {

        super(host);
        this.options = options;
    }

    @Override
    protected final boolean isEnabled(@NotNull RepositoryViewState ctx, @NotNull ActionContext actionContext)
    {

        RefSnapshot refs = ctx.getRefSnapshot();
        RefComparator comparator = ctx.getRefComparator();
        // Refs are checked for null before the subclass is consulted, so isPossible only runs when
        // a snapshot exists.
        if (refs == null) {
            return false;
        }
        Model model = ctx.getModel();
        if (model.getSelectionKind() != OperationState.NORMAL) {
            return false;
        }
        return isPossible(comparator, model, ctx);
    }


    @Override
    protected void execute(@NotNull RepositoryViewState ctx, @NotNull ActionContext actionContext)
    {

        FeatureRunner
                .run(ctx, actionContext, "Start a new feature", options, comparator -> perform(comparator, ctx, actionContext));
    }
}
