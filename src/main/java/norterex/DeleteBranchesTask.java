/*
 * Deletes a list of tracking branches from their remote repositories, one push operation per
 * branch. The constructor asserts that every branch tracks. execute walks the list with progress
 * reporting and resolves each branch's remote entry as it goes.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeleteBranchesTask extends ExecutableTask {
    private final List branchNames;

    public DeleteBranchesTask(@NotNull RepoRef repoRef, @NotNull List branches) {
        super(repoRef);
        branchNames = branches;
        Branch branch;
        // The assertion sits in the loop's update clause, so it runs on each branch right after
        // the cast. An empty list asserts nothing.
        for (Iterator iterator = branches.iterator(); iterator.hasNext(); Asserts.assertTrue(branch.isTracking())) {
            branch = (Branch) iterator.next();
        }

    }

    @Override
    @Nullable
    protected final Result execute(
    @NotNull NodeHandle node,
    @NotNull GitRepository repo,
    @NotNull CommandOutputSink sink,
    @NotNull ModelNotifier notifier,
    @NotNull Progress progress,
    @NotNull CancelToken cancel
    ) throws GitException {
        OutputMode outputMode = sink.getOutputMode();
        DirectoryIterator branchIterator = new DirectoryIterator(branchNames, progress);
        while (branchIterator.hasNext()) {
            Branch branch = (Branch) branchIterator.next();
            log.info("Remove branch " + branchNames + " from " + branch.getRemote() + " for " + node + ".");
            UserIdentity remote = branch.getUpstreamIdentity();
            // The remote info is read again for every branch. When no stored entry matches the
            // upstream identity, the identity itself is passed to deleteRemoteBranch.
            RefStorage storage = RemoteInfo.read(repo.openHandle()).findRemoteEntry(remote);
            JobData jobData = repo.createNotesOperations().deleteRemoteBranch(storage != null ? storage : remote, branch.getLocalName(), outputMode, branchIterator);
            FollowUpAction.handle(jobData, sink, true);
        }
        return null;
    }
}
