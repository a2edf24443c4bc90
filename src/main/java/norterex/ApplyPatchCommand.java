/*
 * Applies a patch captured at construction, passing the stored event's app and environment, the
 * target, the source and the patch info to PatchTool.apply with a null selected ref.
 */
package norterex;

class ApplyPatchCommand extends Command
{
	ApplyPatchCommand( ActionContext event, 
	    PatchTarget target,
	    PatchSource patchSource,
	    PatchInfo patchInfo
	)
	{
		this.event = event;
		this.target = target;
		this.patchSource = patchSource;
		this.patchInfo = patchInfo;
	}
	
	@Override
	protected void run()
   	{
        PatchTool.apply( 
            event.getApp(), event.getEnvironment(),
                target, patchSource, null, patchInfo
        );
    }
    
//  privates
	private final ActionContext event;
	private final PatchTarget target;
	private final PatchSource patchSource;
	private final PatchInfo patchInfo;
}
