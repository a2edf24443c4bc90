/*
 * Provides the deactivate command for submodules. The action is enabled and visible only when the
 * selection is a single submodule in at least one of the listed entry states. Performing it opens
 * a confirmation dialog that carries a DeactivateSubmoduleTask built from the same environment and
 * node collection.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class DeactivateSubmoduleAction extends ConfigAction {

    /**
     * Entry types that permit deactivation; the selection must match at least one of them.
     */
    private static final Set applicableStates = EntryType.setOf( new EntryType[]{ EntryType.ACTIVE, EntryType.INITIALIZED, EntryType.UNCHANGED } );

    public static boolean isApplicableTo( @NotNull SubmoduleCollection submodules ) {
        return submodules.isSingle() && submodules.hasAnyState( applicableStates );
    }

    public static boolean isVisibleTo( @NotNull SubmoduleCollection submodules ) {
        // Visibility uses the same test as enablement, so the command is hidden rather than
        // disabled when it does not apply.
        return isApplicableTo( submodules );
    }

    public static void confirmAndDeactivate( @NotNull ActionEnvironment env, @NotNull SubmoduleCollection submodules ) {
        UiContext ui = env.getUiContext();
        // Preference key for the dialog; with more than one node it becomes
        // "sgSubmoduleDeactivateConfirmMultiple", so single and multiple confirmations are keyed
        // separately.
        String preferenceId = "sgSubmoduleDeactivateConfirm";
        Collection nodes = submodules.getNodes();
        boolean single = nodes.size() == 1;
        String title;

        if( single ) {
            // With one node the title names it, e.g. "Do you want to deactivate submodule 'lib'?";
            // with three nodes it reads "Do you want to deactivate 3 submodules?".
            NodeHandle handle = (NodeHandle)nodes.iterator().next();
            title = "Do you want to deactivate submodule '" + handle.getNode().getName() + "'?";
        } else {
            title = "Do you want to deactivate " + nodes.size() + " submodules?";
            preferenceId = preferenceId + "Multiple";
        }

        String text = "Deactivating a submodule will hide it from the Files view. To reactive the submodule later, " +
          "toggle display of ignored files and reinitialize the submodule.";
        String buttonLabel = "Deactivate";
        boolean cancelFocus = false;
        ConfirmDialog dialog = new ConfirmDialog( preferenceId
          , "Deactivate Submodule"
          , title
          , text
          , buttonLabel
          , cancelFocus
          , ui );
        dialog.setTask( new DeactivateSubmoduleTask( env, nodes ) );
    }

    public DeactivateSubmoduleAction( RepositoryActionHost host, AppContext owner ) {
        super( host, owner );
    }

    @Override
    public boolean isEnabled( @NotNull ActionEvent event ) {
        return isApplicableTo( event.getSubmodules() );
    }

    @Override
    public boolean isVisible( @NotNull ActionEvent event ) {
        return isVisibleTo( event.getSubmodules() );
    }

    @Override
    public void perform( @NotNull ActionEvent event ) {
        confirmAndDeactivate( environment, event.getSubmodules() );
    }
}
