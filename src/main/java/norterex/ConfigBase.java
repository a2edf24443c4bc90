/*
 * Answers typed configuration lookups from a few lookups a subclass supplies: findEntry for the
 * winning entry of a key, getValuesSorted for all its values, and forEachEntry for a scan of every
 * entry. Single values come from findValue and are parsed into numbers or booleans, while the
 * section and subsection queries scan all entries. Errors name the config through toString, which
 * returns the description given to the constructor.
 */
package norterex;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.SequencedSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Answers the typed questions of {@link Config} from the entries a subclass finds.
 */
public abstract class ConfigBase implements Config
{
	private final String description;

	protected ConfigBase(@NotNull String description)
	{
		this.description = description;
	}

	/**
	 * @return the entry that wins for the key (the last one), or null
	 */
	protected abstract @Nullable ConfigEntry findEntry(@NotNull String section, @Nullable String subsection, @NotNull String key);

	protected abstract @NotNull List getValuesSorted(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull ConfigSyntax syntax);

	public abstract @Nullable Path getPath();

	@Override
	public @Nullable String findValue(@NotNull String section, @Nullable String subsection, @NotNull String key)
	{
		ConfigEntry entry = findEntry(section, subsection, key);
		// A key written without = yields "true" here, since ConfigEntry.getValue substitutes it
		// for a missing value.
		return entry != null ? entry.getValue() : null;
	}

	@Override
	public @NotNull String[] getAll(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull ConfigSyntax syntax)
	{
		return (String[]) getValuesSorted(section, subsection, key, syntax).toArray(new String[0]);
	}

	@Override
	public int getIntOrDefault(@NotNull String section, @Nullable String subsection, @NotNull String key, int defaultValue) throws ConfigFileException
	{
		String value = findValue(section, subsection, key);
		// A missing key and a value of only white space both give the default.
		if (value == null || value.isBlank()) {
			return defaultValue;
		}
		String text = value.strip().toLowerCase();
		long factor = 1;
		// An optional k, m or g suffix scales by powers of 1024: "2k" becomes 2 * 1024 = 2048,
		// while a value of just "k" leaves an empty number and fails as invalid.
		switch (text.charAt(text.length() - 1)) {
			case 'k' -> factor = 1024;
			case 'm' -> factor = 1024 * 1024;
			case 'g' -> factor = 1024 * 1024 * 1024;
			default -> {
			}
		}
		try {
			long result = Long.parseLong(factor == 1 ? text : text.substring(0, text.length() - 1).strip()) * factor;
			// The product is computed as a long so it can be range-checked: "3g" gives 3221225472,
			// above Integer.MAX_VALUE, and is reported as out of range.
			if (result < Integer.MIN_VALUE || result > Integer.MAX_VALUE) {
				throw ConfigFileException.create(this + ": value of " + key(section, subsection, key) + " is out of range: " + value);
			}
			return (int) result;
		} catch (NumberFormatException e) {
			throw ConfigFileException.create(this + ": invalid number for " + key(section, subsection, key) + ": " + value);
		}
	}

	@Override
	public boolean getBoolean(@NotNull String section, @NotNull String key, boolean defaultValue) throws ConfigFileException
	{
		return getBooleanOrDefault(section, null, key, defaultValue);
	}

	@Override
	public boolean getBooleanOrDefault(@NotNull String section, @Nullable String subsection, @NotNull String key, boolean defaultValue) throws ConfigFileException
	{
		String value = findValue(section, subsection, key);
		if (value == null) {
			return defaultValue;
		}
		// Config.parseBoolean returns null for text it does not accept, which is reported as an
		// error rather than falling back to the default.
		Boolean result = Config.parseBoolean(value.strip());
		if (result == null) {
			throw ConfigFileException.create(this + ": invalid boolean for " + key(section, subsection, key) + ": " + value);
		}
		return result;
	}

	@Override
	public boolean hasSection(@NotNull String section)
	{
		boolean[] found = new boolean[1];
		// Section names match case-insensitively, and the scan does not stop at the first match.
		forEachEntry((sec, sub, key, value, line, path) -> found[0] |= sec.equalsIgnoreCase(section));
		return found[0];
	}

	@Override
	public @NotNull SequencedSet<String> getSubsections(@NotNull String section)
	{
		// Keeps subsections in the order they are first met and drops repeats.
		SequencedSet<String> result = new LinkedHashSet<>();
		forEachEntry((sec, sub, key, value, line, path) -> {
			if (sub != null && sec.equalsIgnoreCase(section)) {
				result.add(sub);
			}
		});
		return result;
	}

	@Override
	public boolean hasSubsection(@NotNull String section, @Nullable String subsection)
	{
		boolean[] found = new boolean[1];
		// Unlike the section, the subsection is compared exactly, and a null subsection matches
		// only entries that have none.
		forEachEntry((sec, sub, key, value, line, path) -> found[0] |= sec.equalsIgnoreCase(section) && Objects.equals(sub, subsection));
		return found[0];
	}

	@Override
	public boolean hasOption(@NotNull String section, @Nullable String subsection, @NotNull String key)
	{
		return findEntry(section, subsection, key) != null;
	}

	@Override
	public @Nullable Path getFilePath()
	{
		return getPath();
	}

	@Override
	public String toString()
	{
		return description;
	}

	private static @NotNull String key(@NotNull String section, @Nullable String subsection, @NotNull String key)
	{
		// Builds names such as remote.origin.url, or core.editor when there is no subsection.
		return section + (subsection != null ? "." + subsection : "") + "." + key;
	}
}
