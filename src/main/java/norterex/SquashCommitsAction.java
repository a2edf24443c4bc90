/*
 * Squashes the selected commits and is enabled only in a NORMAL repository when
 * AbstractCommitSquasher finds a squashable set. The enable check calls findSquashableCommits with
 * false. performOn calls it again with true, returns early on null, and otherwise passes the list
 * to a SquashOperation with the environment's frame and UI context.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SquashCommitsAction extends CommitActionBase
{
	public SquashCommitsAction( ActionHost app )
	{
		super( "Squash Commits", app );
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
        
//  commit selection
		return AbstractCommitSquasher.findSquashableCommits( 
			selection, false 
		) != null;
	}
    
    @Override
    protected void performOn( 
    	@NotNull CommitSelection selection, 
    	@NotNull RepositoryViewState ctx, @NotNull ActionContext event 
    )
    {
		final List commits = 
			AbstractCommitSquasher.findSquashableCommits( selection, true );
		if( commits == null )
			return;
		
		ActionEnvironment env = event.getEnvironment();
		AppContext app = event.getApp();
		
		new SquashOperation( 
			this, taskContext, app, env 
		).squash( 
			commits, env.getFrame() , env.getUiContext()
		);        
    }
}
