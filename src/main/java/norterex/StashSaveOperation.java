/*
 * Background task that stashes a given set of paths and can apply the new stash straight back. The
 * constructor hands the files to RepositoryListTask, and execute receives the path list. It pushes
 * a stash of those paths with keepIndex and the optional message, applies it again when reapply is
 * set, and then notifies listeners that stashes changed for those paths.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashSaveOperation extends RepositoryListTask
{

    private final boolean keepIndex;
    private final boolean reapply;
    /**
     * May be null; passed to pushStashPaths unchanged.
     */
    private final String message;

    public StashSaveOperation( @NotNull Collection files, boolean keepIndex, boolean reapply, @Nullable String message )
    {
        super( files );
        // This check runs only after super(files) has already received the collection.
        if ( files == null ) {
            throwNull( 0 );
        }

        this.keepIndex = keepIndex;
        this.reapply = reapply;
        this.message = message;
    }

    @Override
    @Nullable
    protected Result execute( List paths, GitRepository repository, CommandOutputSink commandOutputHandler, ChangeNotifier notifier, Progress progress, CancelToken cancelToken ) throws GitException
    {

        LOG.debug( "Stash files " + paths + " (keepIndex=" + keepIndex + ", reapply=" + reapply + ")" );
        progress.setText( Translations.translate( "Saving stash" ) );

        OutputMode mode = commandOutputHandler.getOutputMode();
        StashCommand op = repository.createMaintenanceOperations();
        NamedRevision ref = op.pushStashPaths( paths, keepIndex, true, message, mode );
        // When pushStashPaths returns null, nothing is applied even if reapply is set.
        if ( reapply && ref != null ) {
            op = repository.createMaintenanceOperations();
            op.applyStash( ref.getObjectId(), true, false, mode );
        }

        // Sent after the push and any apply have finished; an exception from either skips it.
        notifier.notifyChanged( paths, AccessMode.stashes, false );
        return null;
    }

    /**
     * Always reports argument 0, the only parameter checked.
     */
    private static void throwNull( int index )
    {
        String format = String.format( "Argument %s for @NotNull parameter must not be null", new Object[] { "0" } );
        throw new IllegalArgumentException( format );
    }

}
