/*
 * Removes each listed submodule directory through the repository's submodule command, sends the
 * command output to the sink, and marks the directory content and the root structure as changed.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

final class UnregisterTask extends RepositoryListTask {
    
    public UnregisterTask(Collection handles) {
        super(handles);
    }

    @Override
    @Nullable
    protected Result execute(List roots, GitRepository repository, CommandOutputSink consumer, ChangeNotifier notifier, Progress progress, CancelToken cancelToken) throws GitException {
        SubmoduleCommand submodules = repository.createBundleOperations();

        // Each item the iterator yields is cast to ContextRef and removed. A failing removal
        // throws GitException and stops the loop, so later directories are left untouched.
        Iterator i = new DirectoryIterator(roots, progress);
        while (i.hasNext()) {
            ContextRef dir = (ContextRef) i.next();
            submodules.removeSubmodule(dir, consumer.getOutputListener());
            notifier.markChanged(dir, AccessMode.CONTENT, true);
            // the root's submodule configuration changed as well
            notifier.markChanged(ContextRef.ROOT, AccessMode.STRUCTURE, true);
        }

        // Null here means no follow-up dialog after the removals.
        return null;
    }
}
