/*
 * A patch action that delegates applicability and visibility to static DeinitSubmoduleAction
 * checks on the view state. Executing it passes the event's environment and that state to
 * DeinitSubmoduleAction.confirmAndDeinit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnstageHunkAction extends PatchActionBase
{
    public UnstageHunkAction( ActionHost host )
    {
        super( host );
    }

	@Override
	protected boolean isApplicable( 
		@NotNull RepositoryViewState context, @NotNull ActionContext event )
	{
		return DeinitSubmoduleAction.isDeinitApplicableTo(
			context.getState()
		);		
	}
	
	@Override
	protected boolean isVisible( 
		@NotNull RepositoryViewState context, @Nullable ActionContext event )
	{
        return DeinitSubmoduleAction.isDeinitVisibleTo(
        	context.getState()
        );
	}

    @Override
    protected void execute( 
    	@NotNull RepositoryViewState context, @NotNull ActionContext eventent )
    {
    	DeinitSubmoduleAction.confirmAndDeinit( 
    		eventent.getEnvironment(), context.getState()
    	);
    }
}
