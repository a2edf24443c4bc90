/*
 * Wraps an open GitRepository as a configuration: every lookup and visit is forwarded to that
 * repository's own config, which is loaded on first use and then kept. open and close work as a
 * pair. open returns the wrapped repository itself for a ref with the same path and a new client
 * environment otherwise. close closes only what open created, so the wrapped repository stays open
 * for its owner.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configuration of an open repository; also hands out that repository to code that would open it again
 * (other repositories are opened and closed as usual).
 */
public final class ConfigReader extends ConfigBase
{
	private static final Logger LOG = LoggerFactory.getLogger("norterex.core.config");

	public static @NotNull ConfigReader create(@NotNull GitRepository repository)
	{
		// The four factories are alike; each call builds a new reader whose config is not loaded
		// yet.
		return new ConfigReader(repository);
	}

	public static @NotNull ConfigReader of(@NotNull GitRepository repository)
	{
		return create(repository);
	}

	public static @NotNull ConfigReader from(@NotNull GitRepository repository)
	{
		return create(repository);
	}

	public static @NotNull ConfigReader read(@NotNull GitRepository repository)
	{
		return create(repository);
	}

	private final GitRepository repository;
	private @Nullable ConfigBase config;

	private ConfigReader(@NotNull GitRepository repository)
	{
		super(repository.getPath().toString());
		this.repository = repository;
	}

	public @NotNull GitRepository open(@NotNull RepoRef ref)
	{
		// Paths are compared with Path.equals, so the same directory reached by a differently
		// spelled path counts as another repository.
		if (isSameRepository(ref)) {
			return repository;
		}
		return repository.getClientEnvironmentFactory().createClientEnvironment(ref);
	}

	public void close(@NotNull GitRepository opened)
	{
		// Identity check: the wrapped repository is never closed here, whatever open returned for
		// it.
		if (opened != repository) {
			opened.close();
		}
	}

	private boolean isSameRepository(@NotNull RepoRef ref)
	{
		return Objects.equals(ref.getPath(), repository.getPath());
	}

	private @NotNull ConfigBase getConfig()
	{
		// Loaded once; after a failure the fallback below is cached too, so later calls do not
		// retry the read.
		if (config == null) {
			try {
				config = repository.openHandle().getRepository().getConfig();
			} catch (Exception e) {
				LOG.warn("Can't read the configuration of " + repository.getPath() + ": " + e.getMessage());
				// Falls back to a view over ConfigValues.EMPTY with this reader's description and
				// no scope, so lookups keep working after the warning.
				config = new ConfigView(ConfigValues.EMPTY, toString(), null);
			}
		}
		return config;
	}

	@Override
	protected @Nullable ConfigEntry findEntry(@NotNull String section, @Nullable String subsection, @NotNull String key)
	{
		return getConfig().findEntry(section, subsection, key);
	}

	@Override
	protected @NotNull List getValuesSorted(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull ConfigSyntax syntax)
	{
		return getConfig().getValuesSorted(section, subsection, key, syntax);
	}

	@Override
	public void forEachEntry(@NotNull ConfigVisitor visitor)
	{
		getConfig().forEachEntry(visitor);
	}

	@Override
	public @Nullable Config getParent()
	{
		return getConfig().getParent();
	}

	@Override
	public Config withScope(@Nullable ConfigScope scope)
	{
		return getConfig().withScope(scope);
	}

	@Override
	public @Nullable Path getPath()
	{
		return getConfig().getPath();
	}
}
