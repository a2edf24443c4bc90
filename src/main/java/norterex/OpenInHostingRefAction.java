/*
 * Branch action that opens a pull request, a remote branch or a pushed commit on the hosting site.
 * resolveTarget picks the target from either the log selection (ref mode) or the ref selection. It
 * packs the target into a CommentBundle whose a, b and c slots hold a pull request, a branch and a
 * commit id, filling one slot and leaving the others null. isEnabled and isVisibleFor reuse it,
 * and performFor turns the filled slot into a URL.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OpenInHostingRefAction extends AbstractBranchAction
{
	/**
	 * Chooses which selection resolveTarget reads: true for the log selection, false for the ref
	 * selection.
	 */
	private final boolean isRefMode;
	private final ProviderRegistry providers;

	public OpenInHostingRefAction(ActionHost actionHost, ProviderRegistry providers, boolean ref)
	{
		super(actionHost);
		this.isRefMode = ref;
		this.providers = providers;
	}

	@Override
	protected void updateText(@Nullable RepositoryViewState repoContext, @Nullable ActionContext context)
	{
		super.updateText(repoContext, context);
		Provider hostingPlatform = null;
		if (repoContext != null)
		{
			hostingPlatform = this.providers.findPlatform(repoContext.getRepository());
		}
		else
		{
			hostingPlatform = this.providers.findPlatform(null);
		}

		this.setDisplayName("Open in " + hostingPlatform.getName());
	}

	@Override
	protected boolean isEnabled(@NotNull RepositoryViewState repoContext, @NotNull ActionContext context)
	{
		if (!RepositoryViewState.isHostingAvailable(repoContext))
		{
			return false;
		}
		return this.resolveTarget(repoContext) != null;
	}

	@Override
	protected boolean isVisibleFor(@NotNull RepositoryViewState repoContext, @Nullable ActionContext context)
	{
		if (!RepositoryViewState.isHostingAvailable(repoContext))
		{
			return false;
		}
		// Visible whenever refs are selected, even if none resolves to a target; in that case
		// isEnabled still returns false.
		return repoContext.getRefSelection().hasRefs()
			|| this.resolveTarget(repoContext) != null;
	}

	@Override
	protected void performFor(@NotNull RepositoryViewState repoContext, @NotNull ActionContext context)
	{
		CommentBundle target = Assertions.notNull(this.resolveTarget(repoContext));
		PullRequestListState pullRequestState = repoContext.getPullRequestState();
		String url = null;
		GitHubPullRequest pullRequest = (GitHubPullRequest) target.a;
		Branch branch = (Branch) target.b;
		ObjectId commitId = (ObjectId) target.c;
		// A pull request opens its own URL, a commit id is mapped through the left side of the ref
		// mapping, and a branch through the right side.
		if (pullRequest != null)
		{
			url = pullRequest.getUrl();
		}
		else if (commitId != null)
		{
			url = pullRequestState.getRefMapping().mapLeft(commitId).toString();
		}
		else if (branch != null)
		{
			url = pullRequestState.getRefMapping().mapRight(branch).toString();
		}
		else
		{
			throw new GitRuntimeException();
		}
		BrowserLauncher.openUrl(url);
	}

	@Nullable
	private CommentBundle resolveTarget(@NotNull RepositoryViewState repoContext)
	{
		// Ref-mode priority: a selected pull request, then a remote base ref of a branch
		// selection, then its remote ref, then a pushed commit. A branch selection with no remote
		// side yields null even when a commit is also selected.
		if (this.isRefMode)
		{
			LogSelection info = repoContext.getLogSelection();
			BranchSelection branchSelection = info.getBranchSelection();
			GitHubPullRequest pullRequest = repoContext.getLogSelection().getPullRequest();
			CommitChange ci = info.getCommit();
			if (pullRequest != null)
			{
				return new CommentBundle(pullRequest, null, null);
			}
			if (branchSelection != null)
			{
				Branch baseRef = branchSelection.getBaseRef();
				if (baseRef != null && baseRef.isRemote())
				{
					return new CommentBundle(null, baseRef, null);
				}
				Branch refRef = branchSelection.getRef();
				if (refRef != null && refRef.isRemote())
				{
					return new CommentBundle(null, refRef, null);
				}
				return null;
			}
			if (ci != null)
			{
				// A commit that is not pushed gives no target.
				if (ci.getPushState() == PushState.pushed)
				{
					return new CommentBundle(null, null, ci.getId());
				}
				return null;
			}
			return null;
		}
		// Ref selection order: a pull request first, then the branch itself if it is remote,
		// otherwise a local branch's remote tracked branch; any other ref kind yields null.
		GitHubPullRequest pullRequest = repoContext.getRefSelection().getPullRequest();
		if (pullRequest != null)
		{
			return new CommentBundle(pullRequest, null, null);
		}
		RefData refData = repoContext.getRefSelection().getRef();
		if (refData == null)
		{
			return null;
		}
		Branch branch = refData.getBranch();
		if (branch.isRemote())
		{
			return new CommentBundle(null, branch, null);
		}
		if (refData instanceof LocalRef localRef)
		{
			Branch trackingBranch = localRef.getTrackedBranch();
			if (trackingBranch != null && trackingBranch.isRemote())
			{
				return new CommentBundle(null, trackingBranch, null);
			}
			return null;
		}
		return null;
	}
}
