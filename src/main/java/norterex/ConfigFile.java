/*
 * Models one git-style config file as a node in a chain of parents, ordered from the root upward
 * as system, global, XDG, the work-dir .gitconfig and the repository config. Read queries walk
 * from this node through each parent and use this node's scope for every level, while setters
 * replace only this node's own state. State starts as the EMPTY sentinel until load, ensureLoaded
 * or refreshCache fills it. refreshCache reuses parsed state from a shared FileStateCache when a
 * SHA-1 of the file's modified time and size is unchanged. save writes only this node's state
 * through a lock file.
 */
package norterex;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.SequencedSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigFile extends ConfigBase implements StoredConfig
{
	private static final Logger LOG = LoggerFactory.getLogger("norterex.core.config.cache");

	private final Path path;
	private final Path workDir;
	private final boolean lenient;
	/**
	 * Next config in the chain, or null at the root; all chained lookups follow this link.
	 */
	private final @Nullable ConfigFile parent;
	/**
	 * Passed to every per-node query, so this node's scope also filters the values read from its
	 * parents.
	 */
	private final @Nullable ConfigScope scope;

	/**
	 * Identity with EMPTY is what ensureLoaded tests; setters replace the reference instead of
	 * mutating it.
	 */
	private ConfigValues state = ConfigValues.EMPTY;

	/**
	 * Create config file from path.
	 */
	public static @NotNull ConfigFile create(@NotNull Path xrealpath, @NotNull Path workdir, @Nullable ConfigFile parent, @Nullable ConfigScope scope)
	{
		return new ConfigFile(xrealpath, workdir, parent, scope, false);
	}

	public static @NotNull ConfigFile create(@NotNull Path realpath, @NotNull GitConfigLocations config, @Nullable ConfigFile parent, @Nullable ConfigScope scope)
	{
		return new ConfigFile(realpath, config.getWorkDir(), parent, scope, false);
	}

	/**
	 * Returns null when ALLUSERSPROFILE is unset; otherwise resolves Git/config under it, with no
	 * parent and no scope.
	 */
	public static @Nullable ConfigFile forSystem(GitConfigLocations config)
	{
		String configFilePath = System.getenv("ALLUSERSPROFILE");
		Path workdir = config.getWorkDir();

		if (null == configFilePath) {
			return null;
		}

		Path realpath = Paths.get(configFilePath).resolve("Git/config");
		return new ConfigFile(realpath, workdir, null, null, false);
	}

	/**
	 * Get global config for given parent.
	 *
	 * @param parent The config which this config builds upon, can be null.
	 */
	public static @Nullable ConfigFile forGlobal(@Nullable ConfigFile parent, GitConfigLocations config)
	{
		Path default_location = config.getGlobalFile();

		// With no global file there is no global node, and null is passed on as the parent.
		if (default_location == null) {
			return null;
		}

		return new ConfigFile(default_location, config.getWorkDir(), parent, null, false);
	}

	/**
	 * Chains the XDG config and the .gitconfig file on top of parent.
	 */
	public static @NotNull ConfigFile loadRepository(@Nullable ConfigFile parent, GitConfigLocations config)
	{
		ConfigFile ret = null;
		Path workdir = config.getWorkDir();

		// The XDG node is added only if the file exists, and it then becomes the parent of the
		// .gitconfig node.
		Path xdg_config = xdgConfigPath("config");
		if (Files.isRegularFile(xdg_config)) {
			ret = ConfigFile.create(xdg_config, workdir, parent, null);
			parent = ret;
		}

		Path dotgitconfig = workdir.resolve(".gitconfig");

		// The .gitconfig node is created when that file exists or when no XDG node was made, so
		// the result is never null. If neither file exists, the returned node points at a missing
		// .gitconfig.
		if (Files.isRegularFile(dotgitconfig) || ret == null) {
			ret = ConfigFile.create(dotgitconfig, workdir, parent, null);
		}

		return ret;
	}

	/**
	 * Builds the chain without reading any file; loadDefault and loadFile add the read.
	 */
	public static @NotNull ConfigFile loadAll(GitConfigLocations config)
	{
		ConfigFile sysConfig = ConfigFile.forSystem(config);
		ConfigFile globalConfig = ConfigFile.forGlobal(sysConfig, config);
		return ConfigFile.loadRepository(globalConfig, config);
	}

	public static @NotNull ConfigFile forGitDir(@NotNull Path repoPath, @NotNull GitConfigLocations config)
	{
		// The repository config sits on top of the whole chain from loadAll and carries a scope
		// derived from the repository path.
		return ConfigFile.create(repoPath.resolve("config"), config.getWorkDir(), loadAll(config), ConfigScope.of(repoPath));
	}

	public static @NotNull ConfigFile loadFrom(@Nullable ConfigFile parent, GitConfigLocations config) throws ConfigFileException
	{
		ConfigFile c = loadRepository(parent, config);
		return loadChecked(c);
	}

	public static @NotNull ConfigFile loadDefault(@NotNull GitConfigLocations config) throws ConfigFileException
	{
		return loadChecked(ConfigFile.loadAll(config));
	}

	public static @NotNull ConfigFile loadFile(@NotNull Path path, @NotNull GitConfigLocations config) throws ConfigFileException
	{
		return loadChecked(ConfigFile.forGitDir(path, config));
	}

	/**
	 * Resolves core.<core_key>. "~/x" is joined to the work dir. "~u/x" is joined under the work
	 * dir's parent plus "u", giving parent/u/x, or null if there is no parent. Absolute paths are
	 * returned as given, and relative ones are joined to the work dir. An unset key falls back to
	 * the XDG default file.
	 */
	public static @Nullable Path resolveCoreFile(@NotNull String core_key, @NotNull String default_name, @NotNull Path workdir, @NotNull Config config, @NotNull GitConfigLocations manager)
	{
		String value = config.findValue("core", null, core_key);
		if (value != null) {
			if (value.startsWith("~" + "/")) {
				return NioFiles.join(repoPath(manager), value.substring(2));
			} else if (value.startsWith("~") && value.contains("/")) {
				String user = value.substring(1, value.indexOf("/"));
				Path home = repoPath(manager).getParent();
				return home == null ? null : NioFiles.join(home.resolve(user), value.substring(value.indexOf("/")));
			} else {
				Path path = NioFiles.toPath(value);
				if (path.isAbsolute()) {
					return path;
				} else {
				/* Sometimes a relative path is given */
					return NioFiles.join(workdir, value);
				}
			}
		} else {
			return xdgConfigPath(default_name);
		}
	}

	/**
	 * Refresh cache of config state for a config source and all its parents.
	 */
	static void refreshCache(@NotNull ConfigFile self, @NotNull FileStateCache cache) throws ConfigFileException
	{
		// Walks from self to the root. A node whose cached timestamp still matches takes the
		// cached state without reading the file; any other node is reread.
		for (ConfigFile node = self; node != null; node = node.parent) {

			CacheEntry entry = cache.getState(node.path);
			BigInteger timestamp = null;

			try {
				timestamp = computeTimestamp(node.path);
			} catch (IOException e) {
				LOG.warn("Can't determine timestamp for '" + node.path + "' -- rereading now. Details: " + e.getMessage());
			}

			// Cached timestamps are never null, so a null timestamp can never match here.
			if (entry != null && Objects.equals(entry.timestamp, timestamp)) {
				node.state = entry.state;
			} else {
				node.readFile();
				// A missing file gets timestamp ZERO and is cached like any other, so it is not
				// reread until it appears.
				if (timestamp != null) {
					cache.putState(node.path, new CacheEntry(node.state, timestamp));
				}
			}
		}
	}

	private ConfigFile(@NotNull Path path, @NotNull Path workdir, @Nullable ConfigFile parent, @Nullable ConfigScope scope, boolean lenient)
	{
		super(path.toString());
		this.parent = parent;
		this.path = path;
		this.workDir = workdir;
		this.scope = scope;
		this.lenient = lenient;
	}

	@Override
	public boolean hasKey(@NotNull String key)
	{
		// Returns true at the first node, from this one toward the root, that has the key.
		for (ConfigFile node = this; node != null; node = node.parent) {
			if (node.state.hasKey(key, scope)) return true;
		}

		return false;
	}

	@Override
	public @NotNull SequencedSet getValuesFor(@NotNull String key)
	{
		// The LinkedHashSet keeps child-first order and drops duplicates. A value present in both
		// child and parent keeps only the child's position.
		SequencedSet keys = new LinkedHashSet<>();

		for (ConfigFile node = this; node != null; node = node.parent) {
			List<String> list = node.state.getValues(key, scope);
			keys.addAll(list);
		}

		return keys;
	}

	@Override
	public boolean hasValue(@NotNull String key, @Nullable String value)
	{
		for (ConfigFile node = this; node != null; node = node.parent) {
			if (node.state.hasValue(key, value, scope)) return true;
		}

		return false;
	}

	@Override
	public boolean hasEntry(@NotNull String section, @Nullable String subsection, @NotNull String value)
	{
		for (ConfigFile node = this; node != null; node = node.parent) {
			if (node.state.hasEntry(section, subsection, value, scope)) return true;
		}

		return false;
	}

	@Override
	public void setBoolean(@NotNull String section, @Nullable String subsection, @NotNull String key, boolean value)
	{
		// Changes stay in memory on this node until save is called.
		state = ConfigValues.with(state, section, subsection, key, Boolean.toString(value));
	}

	@Override
	public void setValue(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull String value)
	{
		state = ConfigValues.with(state, section, subsection, key, value);
	}

	@Override
	public void unsetValues(@NotNull String section, @Nullable String subsection, @NotNull String value)
	{
		// Setting the key to an empty list clears all of its values in this node.
		state = ConfigValues.with(state, section, subsection, value, Collections.emptyList());
	}

	@Override
	public void unset(@NotNull String section, @Nullable String subsection)
	{
		state = ConfigValues.without(state, section, subsection);
	}

	@Override
	public void setValues(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull List values)
	{
		state = ConfigValues.with(state, section, subsection, key, values);
	}

	@Override
	public void forEachEntry(@NotNull ConfigVisitor visitor)
	{
		if (state == null) return;

		@Nullable ConfigFile node = this;

		while (node != null) {
			// The lambda needs an effectively final copy because node is reassigned in the loop.
			final ConfigFile final_node = node;

			node.state.forEach(scope, (section, subsection, key, value, source) -> {
				// The source description may be null. The last argument is the path of the node
				// that holds the entry, not this node's path.
				visitor.process(section, subsection, key, value, source != null ? source.describe() : null, final_node.path);
			});

			node = node.parent;
		}
	}

	@Override
	public @NotNull Path getPath()
	{
		return path;
	}

	/**
	 * Loads this file and all parents
	 */
	@Override
	public void load() throws ConfigFileException
	{
		// The recursion reads the root first and this node last, always from disk, bypassing any
		// cache.
		if (parent != null) {
			parent.load();
		}

		readFile();
	}

	@Override
	public void save() throws ConfigFileException
	{
		LockFile file;

		try {
			file = LockFile.acquire(path);
		} catch (IOException e) {
			String message = e.getMessage();
			if (e instanceof NoSuchFileException) {
				message = "No such file: " + message;
			}
			// A missing file is prefixed with "No such file" so the cause is clear in the message.
			throw ConfigFileException.create("Failed to write '" + path.toString() + "'", "The lock-file could not be acquired due to following reason:\n\n" + message, e);
		}

		try {
			// Only this node's state is written; parent values are never copied into the file.
			file.write(ConfigValues.toText(state));
		} catch (IOException e) {
			// The lock is released only when the write fails.
			file.release();
			throw ConfigFileException.create(path.toString(), (Integer) null, e);
		}
	}

	@Override
	public boolean matches(@NotNull String section, @Nullable String subsection, @NotNull String key)
	{
		return state.matches(section, subsection, key);
	}

	@Override
	public boolean exists(@NotNull String section, @Nullable String subsection, @NotNull String key)
	{
		// True when this node's state matches, or when it has no such entry under this node's
		// scope.
		return state.matches(section, subsection, key) || !state.hasEntry(section, subsection, key, scope);
	}

	@Override
	public boolean isSameState(@NotNull StoredConfig other)
	{
		// Throws ClassCastException when other is not a ConfigFile.
		return state.sameAs(((ConfigFile)other).state);
	}

	@Override
	protected @Nullable ConfigEntry findEntry(@NotNull String section, @Nullable String subsection, @NotNull String value)
	{
		for (ConfigFile node = this; node != null; node = node.parent) {
			// The nearest node wins, so a child entry shadows the parent's.
			ConfigEntry entry = node.state.findEntry(section, subsection, value, scope);
			if (entry != null) {
				return entry;
			}
		}

		return null;
	}

	@Override
	protected @NotNull List getValuesSorted(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull ConfigSyntax syntax)
	{
		List<String> result = new ArrayList<>();

		// Each node's values are prepended, so root values end up first. With child [c1,c2] and
		// parent [p1,p2], legacy gives [p1,p2,c1,c2] and git gives [p2,p1,c2,c1]. Any other syntax
		// throws.
		for (ConfigFile node = this; node != null; node = node.parent) {
			List<String> values = node.state.getValuesList(section, subsection, key, scope);
			if (syntax == ConfigSyntax.legacy) {
				result.addAll(0, values);
			} else if (syntax == ConfigSyntax.git) {
				result.addAll(0, Lists.reversed(values));
			} else {
				throw new GitRuntimeException();
			}
		}

		return result;
	}

	public @Nullable ConfigFile getParentFile()
	{
		return parent;
	}

	@Override
	public Config withScope(@Nullable ConfigScope scope)
	{
		// The view covers only this node's own state and none of its parents.
		return new ConfigView(state, "", scope);
	}

	public @Nullable ConfigScope getScope()
	{
		return scope;
	}

	/**
	 * Parse the file if not already loaded.
	 */
	public void ensureLoaded() throws ConfigFileException
	{
		// Uses a reference comparison with the sentinel, and load also reads every parent.
		if (state == ConfigValues.EMPTY) {
			load();
		}
	}

	/**
	 * Read file without Parents.
	 */
	private void readFile() throws ConfigFileException
	{
		// In debug mode the current call stack is flattened to one line, recording what triggered
		// each read.
		if (LOG.isDebugEnabled()) {
			StringWriter sw = new StringWriter();
			Exception e = new Exception();
			e.printStackTrace(new PrintWriter(sw));
			String exceptionAsString = sw.toString().replace("\r\n", "\n").replace("\n", " ").replace("\t", " ");
			LOG.debug("Load state for '" + path + "' [" + exceptionAsString + "]");
		}

		try {
			// Includes are resolved relative to this file, and "~/" includes against the work dir.
			state = ConfigValues.parse((FileConfigSource.create(path, workDir)), lenient);
		} catch (AccessDeniedException e) {
			// ignore
			LOG.warn("Access denied to config file '" + path + "'");
		} catch (IOException e) {
			throw ConfigFileException.create(path.toString(), (Integer) null, e);
		}
	}

	/**
	 * User config path based on XDG and given config name
	 */
	private static @NotNull Path xdgConfigPath(@NotNull String name)
	{
		String home = System.getenv("XDG_CONFIG_HOME");

		if (null == home) {
			// Without XDG_CONFIG_HOME, the base is the user home plus ".config". For example, home
			// /h gives /h/.config/git/<name>.
			home = StringUtil.appendIfMissing(System.getProperty("user.home"), '/') + ".config";
		}

		return NioFiles.path(home, "git/" + name);
	}

	private static Path repoPath(GitConfigLocations cache)
	{
		return cache.getWorkDir();
	}

	/**
	 * Hash of the file's modification date and size, used as cache key.
	 */
	private static @NotNull BigInteger computeTimestamp(Path file) throws IOException
	{
		// Hashes the minimal two's-complement bytes of the modified-time millis and the size. The
		// digest is read as a signed BigInteger.
		MessageDigest d;
		try {
			d = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			// A missing SHA-1 provider is turned into an unchecked error.
			throw new GitRuntimeException(e);
		}

		try {
			d.update(BigInteger.valueOf(Files.getLastModifiedTime(file).toMillis()).toByteArray());
			d.update(BigInteger.valueOf(Files.size(file)).toByteArray());
		} catch (NoSuchFileException e) {
			// A missing file hashes to ZERO instead of throwing.
			return BigInteger.ZERO;
		}

		return new BigInteger(d.digest());
	}

	private static ConfigFile loadChecked(ConfigFile c) throws ConfigFileException
	{
		// Loads the whole chain, parents first, before returning the node.
		c.load();
		return c;
	}

	@Override
	public @Nullable Config getParent()
	{
		return getParentFile();
	}
}
