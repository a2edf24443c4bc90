/*
 * Provides the deinit command for one submodule. The command is visible whenever the selection has
 * working-tree info with an entry type. It is enabled only when that submodule is initialized and
 * its entry type is in the deinitable set. Performing it opens a confirmation dialog with a force
 * checkbox, and the dialog carries a DeinitSubmoduleTask that reads that checkbox later.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class DeinitSubmoduleAction extends ConfigAction {

    private static final Set deinitableStates = EntryType.setOf( new EntryType[]{
      EntryType.ACTIVE
    , EntryType.UNINITIALIZED
    , EntryType.REGISTERED
    , EntryType.UNREGISTERED
    , EntryType.ADDED
    , EntryType.MODIFIED
    , EntryType.UNCHANGED
    } );

    /**
     * Only the INITIALIZED state enables deinit, whatever the entry type.
     */
    private static final Set forceStates = SubmoduleState.setOf( new SubmoduleState[]{ SubmoduleState.INITIALIZED } );

    public static boolean isDeinitApplicableTo( @NotNull SubmoduleCollection object ) {
        WorkingTreeFile info = object.getInfo();
        // Without working-tree info there is nothing to deinit, so the command is disabled.
        if( info == null ) {
            return false;
        } else {
            return forceStates.contains( info.getState() ) && deinitableStates.contains( info.getEntryType() );
        }
    }

    public static boolean isDeinitVisibleTo( @NotNull SubmoduleCollection object ) {
        WorkingTreeFile info = object.getInfo();
        // Visibility is looser than enablement: for example, a REGISTERED entry that is not
        // initialized is shown but disabled.
        return info != null && info.getEntryType() != null;
    }

    public static void confirmAndDeinit( @NotNull ActionEnvironment object, @NotNull SubmoduleCollection submodule2 ) {
        UiContext env = object.getUiContext();
        // Requires non-null info, which holds whenever the command was enabled.
        WorkingTreeFile info = Assertions.notNull( submodule2.getInfo() );
        Ref submodule = info.getRef();
        // A MODIFIED entry is passed to the dialog and also pre-checks the force box, so force
        // defaults to on for modified submodules and to off otherwise.
        boolean isModified = info.getEntryType() == EntryType.MODIFIED;
        CheckConfirmDialog dialog = new CheckConfirmDialog( "sgSubmoduleDeinitConfirm"
          , SubmoduleTexts.getDeinitSubmoduleTitle()
          , SubmoduleTexts.getDeinitSubmoduleQuestion( submodule.getPath() )
          , SubmoduleTexts.getDeinitHint()
          , "Force (for modified submodules)"
          , SubmoduleTexts.getDeinitVerb()
          , isModified, env );
        if( isModified ) {
            dialog.setChecked();
        }
        dialog.setTask( new DeinitSubmoduleTask( dialog, object, submodule ) );
    }

    public DeinitSubmoduleAction( RepositoryActionHost host, AppContext context ) {
        super( host, context );
    }

    @Override
    public boolean isEnabled( @NotNull ActionEvent event ) {
        return isDeinitApplicableTo( event.getSubmodules() );
    }

    @Override
    public boolean isVisible( @NotNull ActionEvent event ) {
        return isDeinitVisibleTo( event.getSubmodules() );
    }

    @Override
    public void perform( @NotNull ActionEvent event ) {
        confirmAndDeinit( environment, event.getSubmodules() );
    }
}
