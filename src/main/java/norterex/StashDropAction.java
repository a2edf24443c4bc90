/*
 * Action that drops the selected stashes. It is visible only when the selection contains stashes.
 * It is enabled when a model is loaded and the current group has stashes, with no limit on how
 * many items are selected. perform hands the whole selection to StashOperations.dropStashes once
 * checkCanProceed agrees, or sets a prompt message when nothing is selected.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class StashDropAction extends ConfigAction
{

    public StashDropAction( @NotNull RepositoryActionHost host, @NotNull AppContext ctx )
    {
        super( host, ctx );
        if ( host == null ) {
            throwNull( 0 );
        }
        if ( ctx == null ) {
            throwNull( 1 );
        }
    }

    @Override
    public boolean isEnabled( @NotNull ActionEvent cd )
    {
        if ( cd == null ) {
            throwNull( 2 );
        }

        if ( cd.getModel() == null ) {
            return false;
        }

        // Unlike applying, dropping works on every selected item, so no selection-size limit
        // applies.
        return cd.getCurrentGroup().hasStashes();
    }

    @Override
    public boolean isVisible( @NotNull ActionEvent cd )
    {
        if ( cd == null ) {
            throwNull( 3 );
        }

        if ( cd.hasSelection() ) {
            return cd.getSelection().contains( SelectionKind.stash );
        }
        return false;
    }

    @Override
    public void perform( @NotNull ActionEvent cd )
    {
        if ( cd == null ) {
            throwNull( 4 );
        }

        List stashes = cd.getSelection().getItems();
        // Being enabled does not require a selection, so an empty one is answered with a message
        // instead of a drop.
        if ( stashes.isEmpty() ) {
            cd.setMessage( "Select the stash to drop." );
        }
        else {
            Model model = Assertions.assertNotNull( cd.getModel() );
            UiContext uiContext = environment.getUiContext();
            if ( !checkCanProceed( model, StashStrings.getDropStashTitle(), uiContext ) ) {
                return;
            }
            StashOperations.dropStashes( stashes, model, environment.getUiRunner(), uiContext );
        }
    }

    /**
     * Index 1 reports argument 1; every other index reports argument 0.
     */
    private static void throwNull( int index )
    {
        Object[] objArr = new Object[1];
        switch ( index ) {
            case 1:
                objArr[0] = "1";
                break;
            default:
                objArr[0] = "0";
                break;
        }
        String format = String.format( "Argument %s for @NotNull parameter must not be null", objArr );
        throw new IllegalArgumentException( format );
    }

}
