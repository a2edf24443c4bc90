/*
 * Writes string, boolean and tag grouping preferences into primaryStore, returning early when the
 * stored value would not change. A changed string or boolean may only be written to a key that
 * already exists; otherwise a GitConfigException is thrown.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SettingsWriter implements PreferenceWriter
{
	final StoredConfig primaryStore;
	@NotNull
	final StoredConfig fallbackStore;

	public SettingsWriter(@NotNull final StoredConfig primaryStore, @NotNull final StoredConfig fallbackStore)
	{
		this.primaryStore = primaryStore;
		this.fallbackStore = fallbackStore;
	}

	@Override
	public void setString(final ConfigKey key, @Nullable final String value) throws GitConfigException
	{
		// Objects.equals handles null, so clearing an absent key or writing an equal string
		// returns early, before the existence check.
		if (Objects.equals(primaryStore.getString(key.section, key.subsection, key.name), value))
			return;
		// Reached only when the value differs, so a key missing from the store can be neither set
		// nor unset here.
		ensureExists(key);
		if (value != null)
			primaryStore.setString(key.section, key.subsection, key.name, value);
		else
			primaryStore.unset(key.section, key.subsection, key.name);
	}

	@Override
	public void setBoolean(final ConfigKey key, final boolean value) throws GitConfigException
	{
		try
		{
			// Both defaults only yield the value if it is actually stored
			if (
					(primaryStore.getBoolean(key.section, key.subsection, key.name, false) == value)
					&& (primaryStore.getBoolean(key.section, key.subsection, key.name, true) == value))
				return;
		} catch (ConfigException e)
		{
			// The config library's ConfigException is rethrown as a GitConfigException with the
			// same message.
			throw GitConfigException.withMessage(e.getMessage());
		}
		ensureExists(key);
		primaryStore.setBoolean(key.section, key.subsection, key.name, value);
	}

	@Override
	public void setTagGrouping(final TagGrouping grouping)
	{
		// Writes through without the equality and existence checks used by the other setters.
		TagGrouping.writeTo(primaryStore, grouping, false);
	}

	@Override
	public void setTagGroupingState(final boolean collapsed)
	{
		// This writer does not support collapsed state, so callers get
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	private void ensureExists(@NotNull final ConfigKey key) throws GitConfigException
	{
		if (!primaryStore.exists(key.section, key.subsection, key.name))
			throw GitConfigException.forKey(key);
	}
}
