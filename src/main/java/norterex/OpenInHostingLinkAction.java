/*
 * Filtered action that opens the selected versioned file at the repository's head ref on the
 * hosting site; its label names the repository's hosting platform. It is enabled only when hosting
 * is available, a head ref exists and the selection passes matches. performFor asserts the file
 * and the head ref and maps them through the pull request state's ref mapping.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OpenInHostingLinkAction extends FilteredAction
{
	private final ProviderRegistry providers;

	public OpenInHostingLinkAction(ActionHost actionHost, ProviderRegistry providers)
	{
		super(actionHost);
		this.providers = providers;
	}

	@Override
	protected boolean matches(@NotNull FilterTarget selection)
	{
		// A selection matches when it carries a file that FileChecks reports as versioned.
		return (RepositoryFile)selection.getFile() != null && FileChecks.isVersioned(selection);
	}

	@Override
	protected boolean isEnabled(@NotNull RepositoryViewState repoContext, @NotNull ActionContext context)
	{
		if (!RepositoryViewState.isHostingAvailable(repoContext))
		{
			return false;
		}
		// Without a head ref there is no ref to map, and performFor's assertion on it would fail.
		if (repoContext.getRepository().getHeadRef() == null)
		{
			return false;
		}
		return this.matches(repoContext.getSelection());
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
		RepositoryFile file = Assertions.notNull((RepositoryFile)repoContext.getFileItem().getFile());
		NamedRef ref = Assertions.notNull(repoContext.getRepository().getHeadRef());

		// The head ref and the file's path together form the URL, so the link shows the file as of
		// the head ref.
		String url = repoContext.getPullRequestState().getRefMapping().mapWith(ref, file.getPath()).toString();
		BrowserLauncher.openUrl(url);
	}
}
