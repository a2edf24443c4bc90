/*
 * Turns a bottom and a top commit into a SquashCommitsOperation job on the bottom commit's model.
 * The job carries both commit ids, the message, the optional author, the task context and the UI
 * context of the environment stored at construction.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SquashOperation extends AbstractCommitSquasher
{
	SquashOperation( SquashCommitsAction action,
		TaskContext taskCtx, AppContext app, ActionEnvironment env
	)
	{
		super( taskCtx, app );
		this.env = env;
	}
	
	protected Job createSquashJob( @NotNull CommitRef bottom, @NotNull CommitRef top, 
		@NotNull String message, @Nullable PersonIdent person,
		@NotNull TaskContext taskContext 
	)
	{
		return new SquashCommitsOperation( 
			bottom.getModel(), 
			bottom.getId(), top.getId(), 
			message, taskContext, person, null,
			env.getUiContext()
		);
	}

	@Override
	protected Job createSquashCommit(
		@NotNull GraphCommitInfo bottom, 
		@NotNull GraphCommitInfo top, 
		@NotNull String message, @Nullable PersonIdent person,
		@NotNull TaskContext taskContext 
	)
	{
	    // Both GraphCommitInfo arguments are cast to CommitRef, so callers must pass CommitRef
	    // instances or a ClassCastException follows.
	    return createSquashJob( (CommitRef)bottom, (CommitRef)top, message, person, taskContext );
    }
    
//  privates
    final ActionEnvironment env;
}
