/*
 * Base for patch actions that count as active whenever the view state reports any ref selection,
 * leaving enablement and execution to subclasses.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractBranchAction extends PatchActionBase
{

    protected AbstractBranchAction(ActionHost host)
    {

        super(host);
    }


    @Override
    protected boolean isActive(@NotNull RepositoryViewState ctx, @Nullable ActionContext actionContext)
    {

        return ctx.getRefSelection().hasSelection();
    }
}
