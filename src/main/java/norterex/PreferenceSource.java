/*
 * Read side of the settings panel: the string, boolean and tag-grouping values that
 * RepositorySettingsPanel.loadFrom takes in.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PreferenceSource
{
  @Nullable
  String getString(ConfigKey key);

  boolean getBoolean(ConfigKey key);

  TagGrouping getTagGrouping();

  @NotNull
  BaseInfo getTagGroupingState();
}
