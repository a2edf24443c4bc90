/*
 * Opens AuthorEditor for one commit. The action is enabled only in a NORMAL repository with a
 * selected commit. When it runs, it uses the selection's fallback commit if no commit is selected,
 * and does nothing if neither exists.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditAuthorAction extends CommitActionBase
{
    public EditAuthorAction( ActionHost repo )
    {
        super( "Edit Author", repo );
    }

    @Override
    protected boolean isEnabledFor( 
        @NotNull CommitSelection selection, @NotNull RepositoryViewState ctx, @NotNull ActionContext event )
    {
        if( ctx.getRepository().getKind() != OperationState.NORMAL )
            return false;
            
        CommitRef curr = selection.getCommit();
        return curr != null;
    }

    @Override
    protected void performOn(
        @NotNull CommitSelection selection, @NotNull RepositoryViewState context, @NotNull ActionContext event )
    {
        CommitRef commit = findCommit( selection );
        if( commit == null )
            return;
        
        AuthorEditor.edit( taskContext, 
             event.getEnvironment(), 
             event.getApp(), commit 
        );
    }

//  privates	
	private @Nullable CommitRef findCommit( CommitSelection selection )
    {
        CommitRef commit = selection.getCommit();
        // Prefers the explicitly selected commit; the fallback commit is used only when getCommit
        // returns null.
        return ( commit != null )? commit : selection.getFallbackCommit();
    }
}
