package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeleteBranchesTask extends ExecutableTask {
    private final List branchNames;

    public DeleteBranchesTask(@NotNull RepoRef repoRef, @NotNull List starlinglayoutarg) {
        super(repoRef);
        branchNames = starlinglayoutarg;
        Branch branch;
        for (Iterator iterator = starlinglayoutarg.iterator(); iterator.hasNext(); Asserts.assertTrue(branch.isTracking())) {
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
        OutputMode outputmode = sink.getOutputMode();
        DirectoryIterator directoryiterator = new DirectoryIterator(branchNames, progress);
        while (directoryiterator.hasNext()) {
            Branch branch = (Branch) directoryiterator.next();
            log.info("Remove branch " + branchNames + " from " + branch.getRemote() + " for " + node + ".");
            UserIdentity remote = branch.getUpstreamIdentity();
            RefStorage storage = RemoteInfo.read(repo.openHandle()).findRemoteEntry(remote);
            JobData jobdata = repo.createNotesOperations().deleteRemoteBranch(storage != null ? storage : remote, branch.getLocalName(), outputmode, directoryiterator);
            FollowUpAction.handle(jobdata, sink, true);
        }
        return null;
    }
}
