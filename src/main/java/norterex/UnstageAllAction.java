/*
 * Action on the working-tree view that unstages every file in the current selection by running one
 * UnstageTask over all of them.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class UnstageAllAction extends PatchActionBase
{
    public UnstageAllAction(ActionHost host)
    {

        super(host);
    }


    @Override
    protected boolean isEnabled(@NotNull RepositoryViewState ctx, @NotNull ActionContext actionContext)
    {

        if (ctx.getView() != RepositoryView.wt) {
            return false;
        }
        FilterTarget selection = ctx.getSelection();
        // Enabled only when at least one file is selected.
        return (selection.getFiles().size() > 0);
    }


    @Override
    protected void execute(@NotNull RepositoryViewState ctx, @NotNull ActionContext actionContext)
    {

        Collection<NodeInfo> nodes = new ArrayList<NodeInfo>();
        for (FilePath file : ctx.getSelection().getFiles()) {
            nodes.add(new NodeInfo(ctx.getModel(), file));
        }
        // The selection is read again here, so if it has become empty the method ends without
        // starting a task.
        if (nodes.isEmpty()) {
            return;
        }
        actionContext.getRunner().run(new UnstageTask(nodes), new TaskOptions("Unstage All"));
    }
}
