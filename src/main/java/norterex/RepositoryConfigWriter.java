/*
 * Writes panel values into the dialog's RepositoryGitSettings. Each setter first compares the new
 * value with the stored one and returns at once when they are equal. Because of that, a key
 * defined in an included file fails only when its value was changed; only a changed key that is
 * not writable raises GitConfigException.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

class RepositoryConfigWriter implements PreferenceWriter
{
  final RepositorySettingsDialog dialog;

  RepositoryConfigWriter(RepositorySettingsDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void setString(ConfigKey key, @Nullable String value) throws GitConfigException
  {
    if (Objects.equals(this.dialog.settings.getString(key), value))
    {
      return;
    }
    if (!this.dialog.settings.isWritable(key))
    {
      throw GitConfigException.forKey(key);
    }
    else
    {
      this.dialog.settings.setString(key, value);
    }
  }

  @Override
  public void setBoolean(ConfigKey key, boolean value) throws GitConfigException
  {
    if (this.dialog.settings.getBoolean(key) == value)
    {
      return;
    }
    if (!this.dialog.settings.isWritable(key))
    {
      throw GitConfigException.forKey(key);
    }
    else
    {
      this.dialog.settings.setBoolean(key, value);
    }
  }

  @Override
  public void setTagGrouping(TagGrouping grouping) throws GitConfigException
  {
    StoredConfig config = this.dialog.settings.getConfig();
    // Compares the whole grouping with the one read from the stored config, so an unchanged
    // grouping skips the writability check.
    if (TagGrouping.sameAs(grouping, TagGrouping.fromConfig(config)))
    {
      return;
    }

    // Both tag-grouping keys must be writable. If either is not, the whole grouping is refused
    // with a message that names "Tag Grouping".
    if (!this.dialog.settings.isWritable(new ConfigKey("taggrouping.groups")) || !this.dialog.settings.isWritable(new ConfigKey("taggrouping.singles")))
    {
      throw GitConfigException.forIncludedKey("Tag Grouping");
    }

    TagGrouping.writeTo(config, grouping, true);
  }

  @Override
  public void setTagGroupingState(boolean enabled)
  {
    // Unlike the other setters, this one has no equality check and no exception.
    TagGroupingStates.set(enabled, this.dialog.settings, this.dialog.repositoryInfo);
  }
}
