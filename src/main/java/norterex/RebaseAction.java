/*
 * Action for the history and refs views that rebases onto the selected ref. execute runs
 * RebaseExecutor in the action runner and hands it rebaseOnto as a callback. rebaseOnto starts
 * RebaseRunner with a std.rebase flow over the app's output.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

public final class RebaseAction extends ActionBase
{

    public static void rebaseOnto(@NotNull Model model, @NotNull NamedRef ref, @NotNull ActionContext actionContext)
    {

        AppContext appContext = actionContext.getAppContext();
        FlowFactory flow = FlowFactory.create("std.rebase", appContext.getOutput());
        // Each (f, x) pair the runner supplies is forwarded to ChangeProvider.provide.
        RebaseRunner.run(ref, model, actionContext.getEnvironment(), appContext, flow,
                (f, x) -> ChangeProvider.provide(f, x)
        );
    }

    public RebaseAction(ActionHost host)
    {

        super(host, RepositoryView.history, RepositoryView.refs);
    }


    @Override
    protected boolean isEnabled(@NotNull RepositoryViewState ctx, @NotNull ActionContext actionContext)
    {

        // Requires the base view check, a selected ref, and a NORMAL selection kind.
        return (super.isEnabled(ctx, actionContext) && ctx.getRefs().getSelectedRef(true) != null &&
                ctx.getModel().getSelectionKind() == OperationState.NORMAL);
    }


    @Override
    protected void execute(@NotNull RepositoryViewState ctx, @NotNull ActionContext actionContext)
    {

        Model model = ctx.getModel();
        NamedRef ref = ctx.getRefs().getSelectedRef(true);
        // isEnabled already required a selected ref, so this check is expected to pass.
        NamedRef selected = Assertions.check(ref);
        actionContext.getRunner().run((monitor, context, config, sink) -> RebaseExecutor
                .run(model, Assertions.<CommitNetBuilder>check(ctx.getCommitNet()), selected,

                        actionContext.getAppContext().getOperations(), actionContext
                                .getEnvironment().getOptions(), "Rebase",

                        () -> rebaseOnto(model, selected, actionContext)));
    }
}
