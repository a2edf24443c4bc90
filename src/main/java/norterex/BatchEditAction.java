/*
 * Runs BatchRunner over the selected files against one commit. It is enabled only in a NORMAL
 * repository, with a selected commit that is modifiable and at least one selected file.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BatchEditAction extends CommitActionBase
{
    public BatchEditAction( @NotNull ActionHost repo )
    {
        super( ActionKeys.getBatchEditLabel(), repo );
    }

	@Override
	protected boolean isEnabledFor( 
		@NotNull CommitSelection selection, 
		@NotNull RepositoryViewState ctx, @NotNull ActionContext event 
	)
	{
		if( ctx.getRepository().getKind() != OperationState.NORMAL )
			return false;
        
		CommitRef curr = selection.getCommit();
		
		// A null or non-modifiable commit disables the action whatever the file selection holds.
		if( (curr != null) && curr.isModifiable() )
			return ctx.getFileSelection().getCount() > 0;
      	
		return false;
	}

    @Override
    protected void performOn( 
        @NotNull CommitSelection selection, 
        @NotNull RepositoryViewState ctx, @NotNull ActionContext event 
    )
    {
		List files = ctx.getFileSelection().getFiles();
		// isEnabledFor requires a non-null commit, and notNull asserts that same precondition here
		// before the files and commit go to BatchRunner.
		CommitRef commit = Assertions.notNull(
			selection.getCommit()
		);
		
		BatchRunner.run( 
			files, ctx.getRepository(), commit, event.getView(), event.getApp() 
		);
    }
}
