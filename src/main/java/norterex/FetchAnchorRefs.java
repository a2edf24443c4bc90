/*
 * Fetches the ref behind a hosting-provider anchor and keeps local branches in step with the
 * tracked remote branch. If the current branch tracks that remote branch, only the anchor's fetch
 * ref is fetched and a ReadyOperation runs afterwards. Otherwise local branches sitting exactly on
 * the remote-tracking tip are collected, the branch is fetched, and each collected branch is moved
 * to the new tip. Both paths return false.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class FetchAnchorRefs extends RepositoryStep {
	final TargetRef target;
	final RefStorage refStorage;
	final Branch branch;
	final UiContext uiContext;
	final OutputMode outputMode;
	final RefreshBase base;

	FetchAnchorRefs(RefreshBase base, TargetRef targetRef, RefStorage refStorage, Branch branch, UiContext uiContext,
			OutputMode outputMode) {
		this.base = base;
		this.target = targetRef;
		this.refStorage = refStorage;
		this.branch = branch;
		this.uiContext = uiContext;
		this.outputMode = outputMode;
	}

	@Override
	public boolean runCheckout(@NotNull final GitRepository repository, @NotNull final CommandOutputSink sink,
			@NotNull final ModelNotifier notifier, @NotNull final Progress progress,
			@NotNull final CancelToken cancelToken) throws GitException {
		// The anchor must carry a fetch ref; without it neither path below has anything to fetch,
		// so the step fails early with the provider's request term in the message.
		final Branch anchorBranch = this.target.getFetchRef();
		if (anchorBranch == null) {
			throw new GitException(
					"No fetch-ref for " + this.base.remoteSettings.getRequestTerm() + " anchor " + this.target);
		}

		final Branch remoteBranch = Branch.remote(this.refStorage, this.branch);

		PooledRepository repositoryHandle = repository.openHandle();

		// Fast path: when the checked-out branch's upstream is the remote branch for this storage
		// and branch, only the anchor ref is fetched and the ReadyOperation takes over.
		Branch localBranch = repositoryHandle.getCurrentBranch();
		if (localBranch != null) {
			Branch upstream = RemoteInfo.getUpstreamRef(localBranch, repository);
			if (upstream != null && upstream.isRemote() && upstream.equals(remoteBranch)) {
				ReadyOperation readyOperation = ReadyOperation.create(FetchSettings.defaults(), repository,
						null, this.base.stashSettings);
				repository.createCheckoutOperations().fetchRefSpec(this.refStorage, anchorBranch, TagMode.NONE,
						sink.getOutputMode(), progress);
				readyOperation.run(repository, sink, this.uiContext, cancelToken);
				return false;
			}
		}

		// Branches are collected before the fetch on purpose, because the comparison of local and
		// upstream object ids must use the old remote tip; after the fetch no branch would match.
		List<Branch> leftBranches = new ArrayList<>();

		for (final Branch localBr : (List<Branch>) BranchListing.localBranches(repositoryHandle)) {
			final Branch remoteTrackingBranch = RemoteInfo.getUpstreamRef(localBr, repository);
			// Only branches with the exact same commit as their upstream qualify; a branch with
			// its own commits or one lagging behind is left alone.
			if (remoteTrackingBranch != null && Objects.equals(remoteTrackingBranch, remoteBranch) &&
					Objects.equals(repositoryHandle.findRef(localBr), repositoryHandle.findRef(remoteTrackingBranch))) {
				leftBranches.add(localBr);
			}
		}

		repository.createCheckoutOperations().fetchRefSpec(this.refStorage, this.branch, TagMode.NONE,
				sink.getOutputMode(), progress);
		// The tip is read after the fetch, so each collected branch is moved forward to the
		// freshly fetched commit.
		final ObjectId anchorTipId = repositoryHandle.getObjectId(remoteBranch);
		for (Branch branch : leftBranches) {
			repository.createShowOperations().updateRef(branch, anchorTipId, null, this.outputMode);
		}

		return false;
	}
}
