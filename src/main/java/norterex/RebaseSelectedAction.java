package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

public final class RebaseSelectedAction extends CommitActionBase
{

    public RebaseSelectedAction(ActionHost host)
    {

        super(ActionKeys.rebaseKeys(), host);
    }


    @Override
    protected boolean isEnabledFor(@NotNull CommitSelection selection, @NotNull ActionContext2 ctx,
            @NotNull ActionContext actionContext)
    {

        if (ctx.getModel().getSelectionKind() != SelectionKind2.NORMAL) {
            return false;
        }
        return (selection.getCommit() != null);
    }


    @Override
    protected void execute(@NotNull CommitSelection selection, @NotNull ActionContext2 ctx,
            @NotNull ActionContext actionContext)
    {

        CommitRef commit = selection.getCommit();
        if (commit == null) {
            return;
        }
        ActionEnvironment env = actionContext.getEnvironment();
        AppContext appContext = actionContext.getAppContext();
        FlowFactory flow = FlowFactory.create("std.rebase", appContext.getOutput());
        RebaseRunner
                .runFor(commit.getNamedRef(), commit.getObjectId(), env, appContext, flow
                );
    }
}
