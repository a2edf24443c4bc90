/*
 * Wraps a single ConfigFile as a StoredConfig: the static factories choose how the file is
 * obtained (the default files, a file loaded from a Git directory, or one bound to a Git
 * directory), and almost every query and edit is passed straight to that file. The ConfigView base
 * gets empty values plus the file's path and scope, so lookups reach the data through the
 * overridden findEntry and getValuesSorted. Each setter first makes sure the file has been read,
 * turning a read failure into an unchecked GitRuntimeException.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.SequencedSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Git configuration file together with the files it builds upon; values are set in the file itself.
 */
public class GitConfig extends ConfigView implements StoredConfig
{
	/**
	 * @return the configuration outside of repositories (system, global and user files)
	 */
	public static @NotNull GitConfig forSystem(@NotNull RepositoryOptions options) throws ConfigException
	{
		// The default files are located from the options only after toConfig has turned them into
		// GitConfigLocations.
		return new GitConfig(ConfigFile.loadDefault(toConfig(options)));
	}

	/**
	 * @return the user's configuration, on top of the system and global ones
	 */
	public static @NotNull GitConfig forGlobal(@NotNull RepositoryOptions options) throws ConfigException
	{
		return new GitConfig(ConfigFile.loadDefault(toConfig(options)));
	}

	public static @NotNull GitConfig loadFile(@NotNull Path gitDir, @NotNull RepositoryOptions options) throws ConfigException
	{
		// Goes through ConfigFile.loadFile and declares ConfigException, so a read problem can
		// surface from this call, while forGitDir declares no checked exception.
		return new GitConfig(ConfigFile.loadFile(gitDir, toConfig(options)));
	}

	/**
	 * @return the repository's configuration, read when first needed
	 */
	public static @NotNull GitConfig forGitDir(@NotNull Path gitDir, @NotNull RepositoryOptions options)
	{
		return new GitConfig(ConfigFile.forGitDir(gitDir, toConfig(options)));
	}

	protected static @NotNull GitConfigLocations toConfig(@NotNull RepositoryOptions options)
	{
		// Options that already are GitConfigLocations are used as they are; any other options
		// become locations whose home is the options' path, with no system configuration file.
		return options instanceof GitConfigLocations config ? config : GitConfigLocations.create(options.getPath().toString(), null);
	}

	private final ConfigFile file;

	protected GitConfig(@NotNull ConfigFile file)
	{
		// The base view starts from ConfigValues.EMPTY and only receives the file's path text and
		// scope; the entries themselves come from the file through the overrides below.
		super(ConfigValues.EMPTY, file.getPath().toString(), file.getScope());
		this.file = file;
	}

	@NotNull ConfigFile getConfigFile()
	{
		return file;
	}

	public void ensureLoaded() throws ConfigFileException
	{
		file.ensureLoaded();
	}

	/**
	 * @return whether the value can be written to this file
	 */
	public boolean canSet(@NotNull String section, @Nullable String subsection, @NotNull String key)
	{
		// The answer comes from the file system alone: an existing file must be writable, and a
		// missing one needs an existing, writable parent directory; for example, a path whose
		// parent directory does not exist yields false.
		Path path = file.getPath();
		if (Files.exists(path)) {
			return Files.isWritable(path);
		}
		Path parent = path.getParent();
		return parent != null && Files.isDirectory(parent) && Files.isWritable(parent);
	}

	@Override
	public void save() throws ConfigFileException
	{
		// Unlike the setters, save and load let ConfigFileException propagate to the caller.
		file.save();
	}

	@Override
	public void load() throws ConfigFileException
	{
		file.load();
	}

	@Override
	public boolean hasKey(@NotNull String key)
	{
		return file.hasKey(key);
	}

	@Override
	public @NotNull SequencedSet getValuesFor(@NotNull String key)
	{
		return file.getValuesFor(key);
	}

	@Override
	public boolean hasValue(@NotNull String key, @Nullable String value)
	{
		return file.hasValue(key, value);
	}

	@Override
	public boolean hasEntry(@NotNull String section, @Nullable String subsection, @NotNull String key)
	{
		return file.hasEntry(section, subsection, key);
	}

	@Override
	public void setBoolean(@NotNull String section, @Nullable String subsection, @NotNull String key, boolean value)
	{
		loadForEdit();
		file.setBoolean(section, subsection, key, value);
	}

	@Override
	public void setValue(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull String value)
	{
		loadForEdit();
		file.setValue(section, subsection, key, value);
	}

	@Override
	public void unsetValues(@NotNull String section, @Nullable String subsection, @NotNull String key)
	{
		loadForEdit();
		file.unsetValues(section, subsection, key);
	}

	@Override
	public void unset(@NotNull String section, @Nullable String subsection)
	{
		loadForEdit();
		file.unset(section, subsection);
	}

	@Override
	public void setValues(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull List values)
	{
		loadForEdit();
		file.setValues(section, subsection, key, values);
	}

	@Override
	public boolean matches(@NotNull String section, @Nullable String subsection, @NotNull String key)
	{
		return file.matches(section, subsection, key);
	}

	@Override
	public boolean exists(@NotNull String section, @Nullable String subsection, @NotNull String key)
	{
		return file.exists(section, subsection, key);
	}

	@Override
	public boolean isSameState(@NotNull StoredConfig other)
	{
		// Another GitConfig is compared by its underlying file, so two wrappers around equivalent
		// files can match; any other StoredConfig is handed over as it is.
		return file.isSameState(other instanceof GitConfig config ? config.file : other);
	}

	// a change of a file that was never read would drop its other values on saving
	private void loadForEdit()
	{
		try {
			file.ensureLoaded();
		} catch (ConfigFileException e) {
			// The checked ConfigFileException is rethrown unchecked because the setters that call
			// this method declare no checked exceptions.
			throw new GitRuntimeException(e);
		}
	}

	@Override
	protected @Nullable ConfigEntry findEntry(@NotNull String section, @Nullable String subsection, @NotNull String key)
	{
		return file.findEntry(section, subsection, key);
	}

	@Override
	protected @NotNull List getValuesSorted(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull ConfigSyntax syntax)
	{
		return file.getValuesSorted(section, subsection, key, syntax);
	}

	@Override
	public void forEachEntry(@NotNull ConfigVisitor visitor)
	{
		file.forEachEntry(visitor);
	}

	@Override
	public @Nullable Config getParent()
	{
		return file.getParent();
	}

	@Override
	public Config withScope(@Nullable ConfigScope scope)
	{
		// Returns whatever the file produces for the scope, not a new GitConfig wrapper.
		return file.withScope(scope);
	}

	@Override
	public @NotNull Path getPath()
	{
		return file.getPath();
	}
}
