package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of the preview of the compare in the changes views, kept in their section of the preferences.
 */
public final class ComparePreviewSettings
{
	@NotNull
	private final SettingsStore store;

	public ComparePreviewSettings(@NotNull final SettingsStore store)
	{
		this.store = store;
	}
}
