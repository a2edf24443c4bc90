/*
 * Background task that ignores a list of files, first updating LFS attributes for them and then
 * running the inherited ignore step. It reports file changes only when the attribute update says
 * something changed.
 */
package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

class IgnoreFilesTask extends IgnoreTask {
    IgnoreFilesTask(final IgnoreTrackedStep ignoreTrackedStep, final Collection c, final Map map, final IgnoreLocation excludesFile) {
        super(c, map, excludesFile);
    }

    @Nullable
    @Override
    protected Result execute(final List untracked, final GitRepository gitRepository, final CommandOutputSink commandOutputSink, final ChangeNotifier changeNotifier, final Progress progress, final CancelToken cancelToken) throws GitException {
        // The LFS update and the inherited ignore step take separate sub-ranges of the same
        // progress object.
        final boolean b = LfsAttributes.update(untracked, false, gitRepository, commandOutputSink, ProgressRanges.sub(progress, 0L, 2L), cancelToken);
        super.execute(untracked, gitRepository, commandOutputSink, changeNotifier, ProgressRanges.sub(progress, 1L, 2L), cancelToken);
        // The files are only reported as changed here when the LFS attribute update returned true.
        if (b) {
            changeNotifier.notifyChanged(untracked, AccessMode.FILES, false);
        }
        return null;
    }
}
