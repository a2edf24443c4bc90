/*
 * Base for refresh operations that act on a pull request source and then tidy up its branches.
 * refreshRemote first runs the subclass's doRefresh and then refreshes the source and target
 * repositories. It deletes the anchor's fetch ref and may remove the source branch locally and on
 * its remote. Last, it runs a FetchAnchorRefs operation through MergeOperation when the target's
 * remote is known. Subclasses supply only doRefresh; the cleanup and follow-up always run after it
 * in this fixed order.
 */
package norterex;

import com.miratra.norterex.AppContext;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class RefreshBase extends AbstractProviderRefresh {
    private final PullRequestSource source;
    private final AppServices services;
    private final CompletionCallback callback;
    private final AppContext appContext;
    /**
     * Set from services.getEventBus() in the constructor; package-visible like remoteSettings.
     */
    final GlobalStashSettingsProvider stashSettings;
    final Provider remoteSettings;
    /**
     * When false, the source branches are left alone and only the fetch ref cleanup and the target
     * follow-up run.
     */
    private final boolean refreshRemote;

    protected abstract void doRefresh(@NotNull PullRequestSource source, @NotNull AppServices services, @NotNull ServiceContext context, GitRepository repository, CancelToken cancelToken, @NotNull UiContext uiContext) throws IOException, GitException;

    protected RefreshBase(@NotNull PullRequestSource source, @NotNull ServiceContext context, @NotNull RemoteRefresher refresher, @NotNull AppServices services, @NotNull CompletionCallback callback, @NotNull AppContext appContext, @NotNull Provider remoteSettings, @NotNull UiContext uiContext, boolean refreshRemote) {
        super(context, source.getRepoId(), refresher, uiContext);
        this.source = source;
        this.services = services;
        this.callback = callback;
        this.appContext = appContext;
        this.stashSettings = services.getEventBus();
        this.remoteSettings = remoteSettings;
        this.refreshRemote = refreshRemote;
    }

    @Override
    protected void refreshRemote(@NotNull ServiceContext context, @NotNull RepoId id, @NotNull GitRepository repository, @NotNull CommandOutputSink cmdOutput, @NotNull ModelNotifier notifier, @NotNull RefreshListener broadcaster, @NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws IOException, GitException {
        RefreshAnchor anchorRef = this.source.getAnchor();
        TargetRef ref = this.source.getAnchor().getRef();
        // The subclass work runs before any cleanup, and an exception from it skips all later
        // steps.
        this.doRefresh(this.source, this.services, context, repository, cancelToken, uiContext);
        SourceRef repositoryInfo = anchorRef.getRepositoryInfo();
        RepoId storageRepoId = repositoryInfo.getRepoId();
        if (storageRepoId != null) {
            broadcaster.refresh(storageRepoId);
        }

        broadcaster.refresh(ref.getRepoId());
        OutputMode mode = cmdOutput.getOutputMode();
        Branch fetchRef = PullRequestSummary.fetchRefFor(anchorRef);
        // The anchor's fetch ref is removed whatever the value of refreshRemote.
        repository.createShowOperations().deleteRef(fetchRef, mode);
        RemoteInfo remotes = RemoteInfo.read(repository.openHandle());
        NoteRefs notesStorage = NoteRefs.listRefs(repository.openHandle().getRepository(), false);
        RefStorage remoteRepo = HostedRepo.findRef(anchorRef.getRepositoryInfo(), remotes);
        Branch targetRef = ref.getBranchName();
        // Branch cleanup needs both a remote found for the source repository and the refreshRemote
        // flag.
        if (remoteRepo != null && this.refreshRemote) {
            Branch sourceBranch = repositoryInfo.getBranchName();
            Assertions.assertNotNull(sourceBranch.getShortName());
            Assertions.assertNotNull(targetRef.getShortName());
            // Name of the remote-tracking branch for the source branch on the remote that was
            // found.
            Branch sourceTraking = Branch.remoteTracking(remoteRepo, sourceBranch);
            ObjectId oldSourceId = notesStorage.lookup(sourceBranch);
            // Only delete the local source branch if it still tracks the remote branch and has no local changes.
            if (oldSourceId != null && Objects.equals(remotes.getUpstreamOf(sourceBranch), sourceTraking) && Objects.equals(oldSourceId, notesStorage.lookup(sourceTraking))) {
                // Git refuses to delete the branch that is checked out, so HEAD is moved to the
                // target branch first.
                if (Objects.equals(repository.openHandle().getRepository().getHeadState(false).head, sourceBranch)) {
                    repository.createTagOperations().checkout(targetRef, null, false, false, true, mode, progress);
                }

                repository.createIndexOperations().deleteBranch(sourceBranch, mode);
            }

            // The tracking branch and the remote branch are removed even when the check above kept
            // the local branch.
            repository.createIndexOperations().deleteBranch(sourceTraking, mode);
            FollowUpAction.handle(repository.createNotesOperations().deleteRemoteBranch(remoteRepo, sourceBranch.getLocalName(), mode, progress), cmdOutput, true);
        }

        RefStorage targetStorage = HostedRepo.findRef(anchorRef.getRef(), remotes);
        // Without a remote for the target, the follow-up merge step is skipped.
        if (targetStorage == null) {
            return;
        }

        FetchAnchorRefs run = new FetchAnchorRefs(this, ref, targetStorage, targetRef, uiContext, mode);
        MergeOperation.run(run, SubmoduleSyncMode.on, repository, this.callback, this.appContext, cmdOutput, notifier, progress, cancelToken);
    }
}
