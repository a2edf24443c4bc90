/*
 * Adapts AppSettings to the CommitOptions interface by forwarding each query to the matching
 * settings group. Nothing is cached, so each call reads the current commit, text component or
 * spell check settings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AppSettingsView implements CommitOptions
{
	final AppSettings settings;

	AppSettingsView(final AppSettings settings)
	{
		this.settings = settings;
	}

	@Override
	public boolean isPreferStaged()
	{
		return settings.getActions().getCommitSettings().isPreferStaged();
	}

	@Override
	public boolean isMessageLineLimits()
	{
		return settings.getActions().getCommitSettings().isMessageLineLimits();
	}

	@Override
	public boolean isMergeAllowed()
	{
		return settings.getActions().getCommitSettings().isMergeAllowed();
	}

	@Override
	public boolean isTrimMessage()
	{
		return settings.getActions().getCommitSettings().isTrimMessage();
	}

	@Override
	@NotNull
	public GitHandle getGitHandle()
	{
		// The git handle comes from the text component settings, not from the commit settings that
		// supply the other options.
		return settings.getTextComponentSettingsValue().getGitHandle();
	}

	@Override
	public boolean isDiffAllowed()
	{
		return settings.getActions().getCommitSettings().isDiffAllowed();
	}

	@Override
	@Nullable
	public SpellDictionary getActiveDictionary()
	{
		return settings.getSpellCheckSettingsValue().getActiveDictionary();
	}

	@Override
	@NotNull
	public CommentHandling getCommentHandling()
	{
		return settings.getActions().getCommitSettings().getCommentHandling();
	}
}
