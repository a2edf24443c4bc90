/*
 * Deinitializes the submodules in its list through the repository's submodule command. It passes
 * the force flag and the current output mode, then reports each submodule as updated.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DeinitSubmodulesOperation extends RepositoryListTask {

    private final boolean force;

    public DeinitSubmodulesOperation( @NotNull NodeHandle submodule, boolean force ) {
        // The list always holds exactly one node, so the loop below runs once.
        super( Collections.singletonList( submodule ) );

        this.force = force;
    }

    @Override
    protected @Nullable Result execute( List submodules
      , GitRepository repository
      , CommandOutputSink output
      , ChangeNotifier notifier
      , Progress progress
      , CancelToken cancel ) throws GitException {
        SubmoduleCommand submoduleCommand = repository.createBundleOperations();

        for( Iterator iter = new DirectoryIterator( submodules, progress )
          ; iter.hasNext(); ) {
            ContextRef submodule = (ContextRef)iter.next();
            submoduleCommand.deinitSubmodule( submodule, force, output.getOutputMode() );
            // The submodule is reported as updated only after its deinit call returns; a
            // GitException from that call propagates and skips the notification.
            notifier.notifyChanged( submodule, AccessMode.UPDATED, true );
        }
        return null;
    }
}
