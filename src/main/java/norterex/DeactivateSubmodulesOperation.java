/*
 * Marks each listed submodule inactive through the repository's submodule command and reports each
 * one as updated.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

final class DeactivateSubmodulesOperation extends RepositoryListTask {

    public DeactivateSubmodulesOperation( Collection nodes ) {
        super( nodes );
    }

    @Override
    protected @Nullable Result execute( List submodules
      , GitRepository repository
      , CommandOutputSink output
      , ChangeNotifier notifier
      , Progress progress
      , CancelToken cancel ) throws GitException {
        SubmoduleCommand submoduleCommand = repository.createBundleOperations();

        // DirectoryIterator walks the list while feeding the progress object; each item is cast to
        // ContextRef.
        for( Iterator iter = new DirectoryIterator( submodules, progress )
          ; iter.hasNext(); ) {
            ContextRef submodule = (ContextRef)iter.next();
            submoduleCommand.setSubmoduleActive( submodule, false );

            // Each submodule is notified right after its own change, so listeners can refresh that
            // entry; the operation's result is always null.
            notifier.notifyChanged( submodule, AccessMode.UPDATED, true );
        }
        return null;
    }
}
