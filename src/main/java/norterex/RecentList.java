package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Most recently used entries, newest first, stored as one line per entry.
 */
final class RecentList
{
	private final List<String> entries = new ArrayList<>();

	/** Reads the entries from the settings, or once from the older preferences, which then forget them. */
	public void load(@NotNull final String key, @NotNull final Preferences prefs, @NotNull final SettingsStore settings)
	{
		String value = settings.getString(key, null);
		if (value == null) {
			value = prefs.getString(key, null);
			prefs.remove(key);
		}
		entries.clear();
		if (value != null) {
			for (final String line : value.split("\n")) {
				if (!line.isEmpty() && !entries.contains(line)) {
					entries.add(line);
				}
			}
		}
	}

	public void save(@NotNull final String key, @NotNull final SettingsStore settings)
	{
		settings.setString(key, entries.isEmpty() ? null : String.join("\n", entries));
	}

	@NotNull
	public List<String> getEntries()
	{
		return Collections.unmodifiableList(new ArrayList<>(entries));
	}

	public void add(@NotNull final String entry, final int maxCount)
	{
		entries.remove(entry);
		entries.add(0, entry);
		while (entries.size() > maxCount) {
			entries.remove(entries.size() - 1);
		}
	}

	public void remove(@NotNull final String entry)
	{
		entries.remove(entry);
	}
}
