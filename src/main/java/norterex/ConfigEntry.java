package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One {@code key = value} line of a Git configuration; a key without value stands for {@code true}.
 */
public final class ConfigEntry
{
	private final String section;
	private final @Nullable String subsection;
	private final String key;
	private final @Nullable String value;
	private final @Nullable ConfigSource source;

	public ConfigEntry(@NotNull String section, @Nullable String subsection, @NotNull String key, @Nullable String value, @Nullable ConfigSource source)
	{
		this.section = section;
		this.subsection = subsection;
		this.key = key;
		this.value = value;
		this.source = source;
	}

	public @NotNull String getSection()
	{
		return section;
	}

	public @Nullable String getSubsection()
	{
		return subsection;
	}

	public @NotNull String getKey()
	{
		return key;
	}

	/**
	 * @return the value, or null for a key without {@code =}
	 */
	public @Nullable String getRawValue()
	{
		return value;
	}

	public @NotNull String getValue()
	{
		return value != null ? value : "true";
	}

	public @Nullable ConfigSource getSource()
	{
		return source;
	}
}
