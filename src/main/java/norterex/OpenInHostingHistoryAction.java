/*
 * Action in the history and refs views that opens a file's revision on the hosting site. It is
 * enabled only when hosting is available, a history entry is selected and the selected commit is
 * pushed. performFor requires the history entry's commit to match that commit and picks a remote
 * tracked branch on it. It then maps that branch, or else the bare commit id, together with the
 * file path into a URL.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OpenInHostingHistoryAction extends ActionBase
{

	private final ProviderRegistry providers;

	public OpenInHostingHistoryAction(ActionHost host, ProviderRegistry providers)
	{
		super(host, RepositoryView.history, RepositoryView.refs);
		this.providers = providers;
	}

	@Override
	protected boolean isEnabled(@NotNull RepositoryViewState repoContext, @NotNull ActionContext context)
	{
		if (!RepositoryViewState.isHostingAvailable(repoContext))
		{
			return false;
		}
		// Both selections must be present, and a commit that is not pushed keeps the action
		// disabled.
		CommitChange ci = repoContext.getLogSelection().getCommit();
		return repoContext.getHistorySelection().getEntry() != null && ci != null
			&& ci.getPushState() == PushState.pushed;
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
	protected boolean isVisibleFor(@NotNull RepositoryViewState repoContext, @Nullable ActionContext context)
	{
		return RepositoryViewState.isHostingAvailable(repoContext);
	}

	@Override
	protected void performFor(@NotNull RepositoryViewState repoContext, @NotNull ActionContext context)
	{
		CommitChange ci = Assertions.notNull(repoContext.getLogSelection().getCommit());
		FileHistoryEntry history = Assertions.notNull(repoContext.getHistorySelection().getEntry());
		// Checks that the history and log selections point at the same commit; the commit id used
		// below is taken from the history entry.
		Assertions.check(Objects.equals(OpenInHostingHistoryAction.getCommitId(history), ci.getId()));
		ObjectId commitId = OpenInHostingHistoryAction.getCommitId(history);

		List<CommitEntry> entries = Nullables.mapOrDefault(ci, commit -> commit.getRefs(), List.of());

		// prefer the current remote branch, otherwise the first matching one
		Branch branch = null;
		// Among remote tracked refs on the commit, a current one always replaces the pick, and
		// otherwise the first one seen is kept. For example, [origin/a, origin/b current] gives
		// origin/b, while [origin/a, origin/b] gives origin/a.
		for (CommitEntry entry : entries)
		{
			if (entry.getBranch().isRemote() && entry.isTracked())
			{
				if (entry.isCurrent())
					branch = entry.getBranch();
				else if (branch == null)
					branch = entry.getBranch();
			}
		}

		// Without such a branch, the link is pinned to the commit id instead.
		NamedRef ref = branch != null ? branch : new ObjectIdWrapper(commitId);
		String url = repoContext.getPullRequestState().getRefMapping().mapWith(ref, history.getPath()).toString();
		BrowserLauncher.openUrl(url);
	}

	private static ObjectId getCommitId(FileHistoryEntry e)
	{
		return e.getSource().getCommitSource().getCommitId();
	}
}
