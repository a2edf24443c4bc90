/*
 * Write side used by RepositorySettingsPanel.saveTo. Every setter except setTagGroupingState may
 * refuse a value by throwing GitConfigException.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface PreferenceWriter
{
  void setString(ConfigKey key, @Nullable String value) throws GitConfigException;

  void setBoolean(ConfigKey key, boolean value) throws GitConfigException;

  void setTagGrouping(TagGrouping grouping) throws GitConfigException;

  void setTagGroupingState(boolean enabled);
}
