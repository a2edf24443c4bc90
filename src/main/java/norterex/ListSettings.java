package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of the lists, e.g. their column widths and sorting, kept in their section of the preferences.
 */
public final class ListSettings
{
	@NotNull
	private final SettingsStore store;

	public ListSettings(@NotNull final SettingsStore store)
	{
		this.store = store;
	}
}
