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
        ( @NotNull ActionContext2 context, @NotNull ActionContext event )
    {
        return DeactivateSubmoduleAction.isApplicableTo(
        	context.getState() 
        );
    }

    @Override
	protected boolean isVisible( 
		@NotNull ActionContext2 context, @Nullable ActionContext event )
    {
    	return DeactivateSubmoduleAction.isVisibleTo(
            context.getState() 
    	);
    }
    
    @Override
    protected void execute( 
    	@NotNull ActionContext2 context, @NotNull ActionContext eventent 
    )
    {
    	DeactivateSubmoduleAction.confirmAndDeactivate( 
    		eventent.getEnvironment(),
    		context.getState()
    	);
    }
}
