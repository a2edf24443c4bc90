/*
 * Offers a patch-apply action for the repository view. The patch comes from the view state's
 * PatchInfo, and the target ref comes from the head info or, failing that, the lane's branch. The
 * static create builds a standalone ApplyPatchCommand. The instance overrides let the base class
 * decide visibility, applicability and execution. Both paths end in PatchTool.apply with the same
 * target and source: the command passes no selected ref, and the action passes the one found by
 * getSelectedRef.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ApplyPatchAction extends PatchActionBase
{
    public static @Nullable Command create(
        @Nullable RepositoryViewState context, @Nullable ActionContext event,
        PatchSource patchSource, PatchTarget target
    )
    {
        // Missing contexts yield null rather than a disabled command, so callers of create must
        // handle a null result.
        if( ( context == null ) || ( event == null ) )
            return null;

//  Get the patch info available
        PatchInfo patchInfo = getPatchInfo( context );
        if( patchInfo == null )
            return null;

//  is acceptable?
        boolean acceptable =
            PatchTool.canApply( 
                context.getRepository(), getPatchInfo( context ), null );

        // Both conditions must hold: the patch must have non-null content, and PatchTool must
        // accept it when checked with no selected ref.
        if( !hasPatchData(context, event) || !acceptable )
            return null;

        // The command keeps this PatchInfo reference together with the event, target and source,
        // so it can run later without a view state.
        Command command = new ApplyPatchCommand( event, target, patchSource, patchInfo );

        command.setLabel(PatchLabels.getAddLabel());
        command.setEnabled( acceptable );

        return command;
    }

//  privates
    private final PatchTarget target;
    private final PatchSource patchSource;

    public ApplyPatchAction( ActionHost repo, PatchSource patchSource, PatchTarget target )
    {
        super( repo );
        this.patchSource = patchSource;
        this.target = target;
    }

    @Override
    protected boolean isApplicable( 
        @NotNull RepositoryViewState context, @NotNull ActionContext event )
    {
//  is acceptable?
    	PatchInfo patchInfo = getPatchInfo( context );
    	Ref selected = getSelectedRef( context );
    	// False comes back only when both are absent; if just one is present, PatchTool.canApply
    	// decides, receiving the other as null.
    	if( (patchInfo == null) && (selected == null) )
    		return false;
    	
        return
            PatchTool.canApply( 
                context.getRepository(), getPatchInfo( context ), getSelectedRef(context) );
    }

    @Override
    protected void execute( @NotNull RepositoryViewState context, @NotNull ActionContext event )
    {
        PatchTool.apply( 
            event.getApp(), event.getEnvironment(),
            target, patchSource, getSelectedRef(context), getPatchInfo(context)
        );
    }

    @Override
    protected boolean isVisible( @NotNull RepositoryViewState context, @Nullable ActionContext event )
    {
//  Check for patch availability
        return hasPatchData( context, event );
    }

//  privates
    private static boolean hasPatchData( 
        @NotNull RepositoryViewState context, @Nullable ActionContext event )
    {
        // Visibility needs both a PatchInfo and non-null content, so a PatchInfo whose content is
        // null hides the action.
        PatchInfo patchInfo = context.getState().getPatchInfo();
        if( patchInfo == null )
            return false;

        return ( patchInfo.getContent() != null );
    }

    private static @Nullable PatchInfo getPatchInfo( @NotNull RepositoryViewState context )
    {
        PatchInfo patchInfo = context.getState().getPatchInfo();

        return patchInfo;
    }

	private static @Nullable Ref getSelectedRef( @NotNull RepositoryViewState context )
    {
        // Head info in the state takes priority, and the lane's branch ref is the fallback; null
        // comes back when there is no head info and either the lane or its branch info is missing.
        HeadInfo selection = context.getState().getHeadInfo();
        if( selection != null )
            return selection.getRef();

        Lane lane = context.getLane();
        if( lane == null )
            return null;

        LaneBranch branchInfo = lane.getBranchInfo();
        return ( branchInfo == null )? null : branchInfo.getBranchRef();
    }
}
