/*
 * Keeps the last opened repository path in prefs, plus a recent list of cloned URLs. The list is
 * loaded from prefs and settings but saved only to the settings store.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RecentRepositories implements PathHolder
{
	private final RecentList lastClonedUrls = new RecentList();
	private final Preferences prefs;
	private final SettingsStore settings;

	public RecentRepositories(final Preferences prefs, final SettingsStore settings)
	{
		this.prefs = prefs;
		this.settings = settings;

		// Loaded before the old key is removed. Each add or remove below saves the list back under
		// the same key straight away.
		lastClonedUrls.load("lastClonedUrls", prefs, settings);

		prefs.remove("lastClonedRepositoryPath");
	}

	@Override
	@Nullable
	public Path getPath()
	{
		final String path = prefs.getString("lastRepositoryPath", null);
		// Null when no path was ever stored.
		return path != null ? NioFiles.toPath(path) : null;
	}

	@Override
	public void setPath(@NotNull final Path path)
	{
		prefs.setString("lastRepositoryPath", NioFiles.toPathString(path));
	}

	public List getLastClonedUrls()
	{
		return lastClonedUrls.getEntries();
	}

	public void addClonedUrl(@NotNull final String url)
	{
		// Passes 10 as the limit for the list of cloned URLs.
		lastClonedUrls.add(url, 10);
		lastClonedUrls.save("lastClonedUrls", settings);
	}

	public void removeClonedUrl(@NotNull final String url)
	{
		lastClonedUrls.remove(url);
		lastClonedUrls.save("lastClonedUrls", settings);
	}
}
