/*
 * Merges a pull-request anchor into a new local branch named pulls/ plus a name derived from the
 * anchor's commit. It fails when the anchor's remote ref can't be resolved or that local branch
 * already exists. Otherwise it fetches and merges through ProviderFetchRefresh to get the merge
 * commit, points the new branch at the remote branch tip, and checks the branch out. It then
 * merges the commit without fast-forward and notifies the model of the change.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullRequestMergeCommand extends ExecutableTask {
	private final RefreshAnchor anchor;
	private final Provider provider;

	public PullRequestMergeCommand(@NotNull RefreshAnchor anchor, @NotNull RepoRef repoRef, @NotNull Provider provider) {
		super(repoRef);
		this.anchor = anchor;
		this.provider = provider;
	}

	@Override
	@Nullable
	protected Result execute(@NotNull NodeHandle handle, @NotNull GitRepository repository, @NotNull CommandOutputSink sink, @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
		PooledRepository repositoryHandle = repository.openHandle();
		RemoteInfo remoteInfo = RemoteInfo.read(repositoryHandle);
		Branch remoteBranch = HostedRepo.findRefUrl(this.anchor.getRef(), remoteInfo);
		if (remoteBranch == null) {
			throw new GitException(
					"Could not determine remote ref for " + this.provider.getRequestTerm() +
							" anchor " + this.anchor.getRef() + " from " + this.anchor.getDate() + ".");
		}

		Branch newRef = Branch.local("pulls/" + PullRequestSummary.toRefName(this.anchor.getCommitInfo()));
		// An existing branch is never overwritten; the user has to remove it first.
		if (repositoryHandle.findRef(newRef) != null) {
			throw new GitException(
					"Local branch '" + newRef.getShortName() + "' already exists.",
					"To merge the " + this.provider.getRequestTerm() + ", get rid of the local branch (at least temporarily)."
			);
		}
		// The result map is keyed by anchor; its first element holds the object id that is merged
		// below.
		ApiPair apiPair = ProviderFetchRefresh.fetchAndMerge(Collections.singletonList(this.anchor), false, repository,
				sink.getOutputMode(), this.provider, progress).get(this.anchor);
		ObjectId mergeId = (ObjectId) apiPair.first;

		OutputMode outputMode = sink.getOutputMode();
		// The branch is created at the remote branch's current tip, and only then checked out.
		repository.createShowOperations().updateRef(newRef, repositoryHandle.getObjectId(remoteBranch), null, outputMode);
		repository.createTagOperations().checkout(newRef, null, false, false, false, outputMode, progress);

		// NO_FF records a merge commit even when a fast-forward would be possible.
		repository.createBlameOperations().merge(
				new ObjectIdWrapper(mergeId), true, MergeMode.NO_FF, this.anchor.getName(), outputMode);

		// The model is notified before returning; null is the result on success.
		notifier.notifyChanged(handle, AccessMode.DEFAULT, true);

		return null;
	}
}
