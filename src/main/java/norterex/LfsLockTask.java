/*
 * Task that locks or unlocks each given ref through the repository's LFS operations and then
 * refreshes the whole repository and its LFS state.
 */
package norterex;

import java.util.Collection;
import java.util.List;

class LfsLockTask extends RepositoryListTask {
    final boolean unlock;
    final Model repository;

    LfsLockTask(final Collection refs, final boolean unlock, final Model repository) {
        super(refs);
        this.unlock = unlock;
        this.repository = repository;
    }

    @Override
    protected Result execute(final List refs, final GitRepository gitRepository, final CommandOutputSink commandOutputSink, final ChangeNotifier changeNotifier, final Progress progress, final CancelToken cancelToken) throws GitException {
        final RebaseOperations rebaseOperations = gitRepository.createRebaseOperations();
        final OutputMode outputMode = commandOutputSink.getOutputMode();
        final RefStorage remote = this.repository.getRemotes().getTrackedRemote(true);
        // Credentials come from the tracked remote when there is one, otherwise none are used.
        final Credentials credentials = remote != null ? Credentials.forRemote(remote) : Credentials.none();
        // The refs are handled one at a time, so a GitException on one ref stops the rest of the
        // loop and the refresh that follows it.
        for (final ContextRef contextRef : (List<ContextRef>) refs) {
            if (this.unlock) {
                rebaseOperations.unlock(contextRef, credentials, outputMode);
            } else {
                rebaseOperations.lock(contextRef, credentials, outputMode);
            }
        }
        // Every ref is reported as changed from the root after the loop, followed by a refresh of
        // the LFS data for the repository.
        changeNotifier.notifyChanged(ContextRef.ROOT, AccessMode.ALL, false);
        LfsRefresh.refresh(null, this.repository, changeNotifier, gitRepository, outputMode, progress);
        return null;
    }
}
