/*
 * Edits a commit message, choosing a path by whether the target commit is the head. For the head
 * commit, MessageApplier works on a DiffCache fetched through the app's diff caches for the
 * commit's model, keyed by the environment owner and the host's view key. For other commits, a
 * RepoTaskFactory built with a dialog factory runs the edit. The target is the selected commit, or
 * the selection's fallback commit when none is selected.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditMessageAction extends CommitActionBase
{
    /**
    *	edits commit message
    */
    public EditMessageAction( ActionHost repo )
    {
        super( "Edit Message", repo );
        
        // Kept so loadCachedPatch can pass the host's view key to the diff cache lookup.
        this.repo = repo;
    }

    @Override
    protected boolean isEnabledFor( 
        @NotNull CommitSelection selection, 
        @NotNull RepositoryViewState ctx, @NotNull ActionContext event 
    )
    {
        // With a selected commit, NORMAL allows any commit, LIMITED allows only the head, and
        // every other state disallows the edit.
        OperationState kind = ctx.getRepository().getKind();

        CommitRef curr = selection.getCommit();
        if( curr != null )
        {
            if( kind == OperationState.NORMAL )
                return true;
            else
            if( kind == OperationState.LIMITED )
                return curr.isHead();        	
            else
                return false;
        }
  
//  commit selection
        if( kind == OperationState.NORMAL ||
            kind == OperationState.LIMITED
        )
        {
            // Without a selected commit, the action is enabled only when the selection has no
            // items and a fallback commit exists; for example, an empty selection in a LIMITED
            // repository with a fallback commit enables it.
            return selection.getItems().isEmpty()
            	&& selection.getFallbackCommit() != null;
        }
        
        return false;
    }

    @Override
    protected void performOn( 
        @NotNull CommitSelection selection, 
        @NotNull RepositoryViewState context, @NotNull ActionContext event 
    )
    {
        CommitRef commit = findCommit( selection );
        if( commit == null )
            return;
        
        ActionEnvironment env = event.getEnvironment();
        AppContext app = event.getApp();
        
        if( commit.isHead() )
        {
        	MessageApplier.apply(
        		commit.getModel(), env, loadCachedPatch( commit, event ), app
        	);
        }
        else
        {
            RepoTaskFactory factory = new RepoTaskFactory(
                this, 
                taskContext,
                new DialogFactory( new CommandEnvironment( app, false, env.getUiContext() ), app ), env, commit, event
            );
            factory.edit( commit, env.getUiContext() );
        }
    }
        
	@Override
	protected @Nullable Boolean checkEditable( @NotNull CommitSelection selection )
	{
		return EditMessageBase.canEdit( selection );
	}
	
//	privates
	private final ActionHost repo;

	private @Nullable CommitRef findCommit( CommitSelection selection )
    {
        CommitRef commit = selection.getCommit();
        return ( commit != null )?
            commit : selection.getFallbackCommit();
    }

	private @NotNull DiffCache loadCachedPatch( 
		final @NotNull CommitRef commit,
		ActionContext event 
	)
    {
        Model model = commit.getModel();
        // The lambda defers building the ComposeContext for the commit id, so it is created only
        // if getOrCreate invokes the supplier.
        DiffCache cache =
            event.getApp().getDiffCaches().getOrCreate( 
                model, 
                () -> new ComposeContext( 
                	model,
                    commit.getId() 
                ),
                event.getEnvironment().getOwner(),
                repo.getViewKey() 
            );
            
        return cache;
    }
}
