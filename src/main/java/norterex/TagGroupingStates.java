package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads and writes whether tag grouping is enabled for a repository.
 */
final class TagGroupingStates {
  private static final ConfigKey KEY = new ConfigKey("norterex.tagGrouping");

  private TagGroupingStates() {
  }

  /**
   * @return whether it is enabled, and why it can't be changed (null if it can)
   */
  @NotNull
  static BaseInfo get(@NotNull RepositoryGitSettings settings, @NotNull LicenseInfo appInfo) {
    // A value that can't be written is reported as disabled, whatever it holds.
    if (!settings.isWritable(KEY)) {
      return new BaseInfo(false, "This option is set in a configuration file that can't be changed here.");
    }
    // parseBoolean counts null and any text other than "true" (case ignored) as false.
    return new BaseInfo(Boolean.parseBoolean(settings.getString(KEY)), null);
  }

  static void set(boolean enabled, @NotNull RepositoryGitSettings settings, @NotNull LicenseInfo appInfo) {
    // Writes only on a change, so disabling an unset option leaves it unset.
    if (Boolean.parseBoolean(settings.getString(KEY)) != enabled) {
      settings.setBoolean(KEY, enabled);
    }
  }
}
