/*
 * Enabled only in a NORMAL repository with a selected commit. Running it hands the whole selection
 * to confirmSplit on a SplitCommitHandler built with the event's environment, the app and a fixed
 * key string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SplitCommitAction extends CommitActionBase
{
	public SplitCommitAction( @NotNull ActionHost repo )
	{
		super( ActionKeys.getSplitCommitLabel(), repo );
	}

	@Override
	protected boolean isEnabledFor( 
		@NotNull CommitSelection selection, 
		@NotNull RepositoryViewState ctx, @NotNull ActionContext event 
	)
	{
		if( ctx.getRepository().getKind() !=
			OperationState.NORMAL
		)
		{
			return false;
		}
        
		CommitRef curr = selection.getCommit();
      
		return ( curr != null );
	}
	
	@Override        
	protected void performOn( 
		@NotNull CommitSelection selection, 
		@NotNull RepositoryViewState ctx, @NotNull ActionContext event 
	)
	{
		new SplitCommitHandler( 
			event.getEnvironment(), event.getApp(),
			"action.splitCommit.std" 
		).confirmSplit( selection );
	}
}
