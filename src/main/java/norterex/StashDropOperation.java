/*
 * Background task that drops a list of stashes from one repository. execute checks its six
 * arguments and drops each stash id in list order through a single StashCommand. It then sends one
 * notification that the repository's stashes changed. The list is kept by reference as passed to
 * the constructor, and every element must be an ObjectId.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class StashDropOperation extends ExecutableTask
{

    /**
     * Raw list read in execute. Each element is cast to ObjectId, so an element of another type
     * fails with ClassCastException.
     */
    private final List stashes;

    public StashDropOperation( RepoRef repository, List stashes )
    {
        super( repository );
        this.stashes = stashes;
    }

    @Override
    protected Result execute( @NotNull NodeHandle handle, @NotNull GitRepository service, @NotNull CommandOutputSink commandOutputHandler, @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken )
            throws GitException
    {
        if ( handle == null ) {
            throwNull( 0 );
        }
        if ( service == null ) {
            throwNull( 1 );
        }
        if ( commandOutputHandler == null ) {
            throwNull( 2 );
        }
        if ( notifier == null ) {
            throwNull( 3 );
        }
        if ( progress == null ) {
            throwNull( 4 );
        }
        if ( cancelToken == null ) {
            throwNull( 5 );
        }

        LOG.debug( "Stash drop " + handle + ": " + stashes );
        StashCommand op = service.createMaintenanceOperations();
        Iterator iterator = stashes.iterator();
        // Drops run one at a time. If one throws GitException, the remaining ids are not dropped
        // and the notification below is skipped.
        while ( iterator.hasNext() ) {
            ObjectId id = (ObjectId) iterator.next();
            op.dropStash( id, commandOutputHandler.getOutputMode() );
        }

        // Sent once after all drops, so listeners refresh once per batch and not once per id.
        notifier.notifyChanged( handle, AccessMode.stashes, false );
        // No Result is produced; null is returned on success.
        return null;
    }

    /**
     * Indexes 1 to 5 report the same argument number; anything else reports argument 0.
     */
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
            case 3:
                objArr[0] = "3";
                break;
            case 4:
                objArr[0] = "4";
                break;
            case 5:
                objArr[0] = "5";
                break;
            default:
                objArr[0] = "0";
                break;
        }
        String format = String.format( "Argument %s for @NotNull parameter must not be null", objArr );
        throw new IllegalArgumentException( format );
    }

}
