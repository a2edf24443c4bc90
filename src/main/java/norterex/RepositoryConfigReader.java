/*
 * Adapts a RepositorySettingsDialog's RepositoryGitSettings to PreferenceSource, so the panel
 * shows the repository's current values. Each getter reads the dialog's settings when called. The
 * tag-grouping state is computed by TagGroupingStates from those settings together with the
 * dialog's repositoryInfo.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositoryConfigReader implements PreferenceSource
{
  final RepositorySettingsDialog dialog;

  RepositoryConfigReader(RepositorySettingsDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  @Nullable
  public String getString(ConfigKey key)
  {
    return this.dialog.settings.getString(key);
  }

  @Override
  public boolean getBoolean(ConfigKey key)
  {
    return this.dialog.settings.getBoolean(key);
  }

  @Override
  public TagGrouping getTagGrouping()
  {
    return TagGrouping.fromConfig(this.dialog.settings.getTagGroupingConfig());
  }

  @Override
  @NotNull
  public BaseInfo getTagGroupingState()
  {
    BaseInfo info = TagGroupingStates.get(this.dialog.settings, this.dialog.repositoryInfo);
    return info;
  }
}
