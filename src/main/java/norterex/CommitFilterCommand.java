/*
 * Schedules a ConfigEditAction for a filter configuration. createForSelection scopes it to the
 * current repository, and createForAll passes a null repository. The command is available only
 * when an action context exists. Once the edit calls back, the view is refreshed.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitFilterCommand extends CommandBase
{

	public static Command createForSelection(
		ActionHost app, 
		GitExecutableConfig filter,
		DialogCallback spec
	)
	{
		return new CommitFilterCommand( 
			true, app, filter, spec
		);
	}

	public static Command createForAll(
		ActionHost app, 
		GitExecutableConfig filter,
		DialogCallback spec
	)
	{
		return new CommitFilterCommand( 
			false, app, filter, spec
		);
	}
	
//  privates
	private CommitFilterCommand( 
		boolean isCommitSelection,
		ActionHost app, 
		GitExecutableConfig filter,
		DialogCallback spec
	)
	{
		super( app );
		forSelection = isCommitSelection;
		this.filter = filter;
		this.spec = spec;
	}
	
	private final boolean forSelection;
	private final GitExecutableConfig filter;
	private final DialogCallback spec;

	@Override
	protected boolean isAvailable( 
		@NotNull RepositoryViewState context, @Nullable ActionContext event 
	)
	{
		// A null event makes the command unavailable, since perform needs the event's view and
		// refresher.
		return event != null;
	}
	
	@Override
	protected void perform( 
		@NotNull RepositoryViewState context, @Nullable ActionContext event 
	)
	{
		ConfigEditAction.schedule(
			forSelection?
			 	context.getRepository() : null,
			(Assertions.notNull(event)).getView(),
			filter,
			spec,
			path ->
			{
				// Refreshes from ContextRef.ROOT with AccessMode.ALL and NotifyMode.NONE, so the
				// whole tree is reloaded whichever scope was edited, and no notification is
				// raised.
				event.getRefresher().refresh(
					true,
					Collections.singleton( 
						new Pair<>( ContextRef.ROOT, AccessMode.ALL )
					),
					NotifyMode.NONE
				);
			}
		);
	}
}
