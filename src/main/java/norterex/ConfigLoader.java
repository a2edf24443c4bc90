package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the configuration files outside of repositories.
 */
public final class ConfigLoader
{
	private ConfigLoader()
	{
	}

	/**
	 * @param lenient whether files that can't be read are skipped instead of failing
	 * @return the system, global and user configuration
	 */
	public static @NotNull ConfigFile load(@NotNull GitConfigLocations config, boolean lenient) throws ConfigFileException
	{
		// When lenient, a failing load is logged and the same object is returned; otherwise the
		// exception propagates.
		ConfigFile result = ConfigFile.loadAll(config);
		try {
			result.load();
		} catch (ConfigFileException e) {
			if (!lenient) {
				throw e;
			}
			LoggerFactory.getLogger("norterex.core.config").warn("Skipping unreadable config: " + e.getMessage());
		}
		return result;
	}

	/**
	 * @return the user's own configuration files (XDG and {@code ~/.gitconfig}), loaded
	 */
	public static @NotNull ConfigFile openUserConfig(@NotNull RepositoryOptions options) throws ConfigFileException
	{
		return ConfigFile.loadFrom(null, GitConfig.toConfig(options));
	}
}
