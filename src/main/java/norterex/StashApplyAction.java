/*
 * Action that applies one stash of the repository in an action event. isVisible shows it only when
 * the selection contains stashes. isEnabled also needs a loaded model, at least one stash in the
 * current group and no more than one selected item. perform applies the selected stash, or the
 * group's first stash when none is selected. fillMenu builds one StashApplyItem per stash from the
 * event stored at construction. Both paths end in applyStash, which asks checkCanProceed before
 * handing the work to StashOperations.applyStash.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class StashApplyAction extends ConfigAction implements Selectable
{

    /**
     * fillMenu has no event parameter, so it reads the current group's stashes through this stored
     * event.
     */
    private final ActionEvent event;

    public StashApplyAction( @NotNull RepositoryActionHost host, @NotNull AppContext ctx, @NotNull ActionEvent event )
    {
        super( host, ctx );
        // These checks run only after super(host, ctx) has already received host and ctx.
        if ( host == null ) {
            throwNull( 0 );
        }
        if ( ctx == null ) {
            throwNull( 1 );
        }
        if ( event == null ) {
            throwNull( 2 );
        }

        this.event = event;
    }

    @Override
    public boolean isEnabled( @NotNull ActionEvent cd )
    {
        if ( cd == null ) {
            throwNull( 3 );
        }

        // Without a model there is nothing to act on, and perform asserts the model is non-null,
        // so the action is disabled here instead.
        if ( cd.getModel() == null ) {
            return false;
        }

        // Two or more selected items disable the action because perform applies a single stash.
        // Zero items keep it enabled, and perform then falls back to the first stash.
        return cd.getCurrentGroup().hasStashes()
                && cd.getSelection().getItems().size() < 2;
    }

    @Override
    public boolean isVisible( @NotNull ActionEvent cd )
    {
        if ( cd == null ) {
            throwNull( 4 );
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
            throwNull( 5 );
        }

        // With no selected stash, the current group's first stash is applied and true is passed as
        // the flag to applyStash.
        StashEntry entry = cd.getSelection().getStash();
        boolean deselect = false;
        if ( entry == null ) {
            entry = cd.getCurrentGroup().getFirstStash();
            deselect = true;
        }
        // assertNotNull relies on isEnabled having already rejected a null model.
        applyStash( entry, deselect, Assertions.assertNotNull( cd.getModel() ) );
    }

    @Override
    public void fillMenu( @NotNull MenuBuilder item )
    {
        if ( item == null ) {
            throwNull( 6 );
        }
        List stashes = event.getCurrentGroup().getStashes();
        // An empty stash list yields a single disabled entry, so the submenu never comes up empty.
        if ( stashes.size() > 0 ) {
            Iterator iter = stashes.iterator();
            while ( iter.hasNext() ) {
                StashEntry entry = (StashEntry) iter.next();
                item.add( new StashApplyItem( this, entry, event ) );
            }
        }
        else {
            item.addDisabled( "No stash available" );
        }
    }

    void applyStash( StashEntry entry, boolean deselect, Model myRepository )
    {
        ObjectId stashId = entry.getId();
        UiContext uiContext = environment.getUiContext();
        // A false result from checkCanProceed, shown under the "Apply Stash" title, returns
        // without applying anything.
        if ( !checkCanProceed( myRepository, StashStrings.getApplyStashTitle(), uiContext ) ) {
            return;
        }
        StashOperations.applyStash( stashId, myRepository, deselect,
                appContext.getStashSettings(),
                environment.getUiRunner(), uiContext
        );
    }

    private static void throwNull( int index )
    {
        Object[] objArr = new Object[1];
        switch ( index ) {
            case 1:
                objArr[0] = "1";
                break;
            case 2:
                objArr[0] = "2";
                break;
            default:
                objArr[0] = "0";
                break;
        }
        String format = String.format( "Argument %s for @NotNull parameter must not be null", objArr );
        throw new IllegalArgumentException( format );
    }

}
