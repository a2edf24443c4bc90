package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of the view the repository windows open with, kept in their section of the preferences.
 */
public final class DefaultViewSettings
{
	/**
	 * The preferences store behind these settings; it is set once and never replaced.
	 */
	@NotNull
	private final SettingsStore store;

	public DefaultViewSettings(@NotNull final SettingsStore store)
	{
		this.store = store;
	}
}
