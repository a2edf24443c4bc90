/*
 * A patch action whose applicability and visibility are decided by static
 * DeactivateSubmoduleAction checks on the view state. Executing it passes the event's environment
 * and that state to DeactivateSubmoduleAction.confirmAndDeactivate.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StageHunkAction extends PatchActionBase
{
    public StageHunkAction( ActionHost host )
    {
        super( host );
    }

    @Override
    protected boolean isApplicable 
        ( @NotNull RepositoryViewState context, @NotNull ActionContext event )
    {
        return DeactivateSubmoduleAction.isApplicableTo(
        	context.getState() 
        );
    }

    @Override
	protected boolean isVisible( 
		@NotNull RepositoryViewState context, @Nullable ActionContext event )
    {
    	return DeactivateSubmoduleAction.isVisibleTo(
            context.getState() 
    	);
    }
    
    @Override
    protected void execute( 
    	@NotNull RepositoryViewState context, @NotNull ActionContext eventent 
    )
    {
    	DeactivateSubmoduleAction.confirmAndDeactivate( 
    		eventent.getEnvironment(),
    		context.getState()
    	);
    }
}
