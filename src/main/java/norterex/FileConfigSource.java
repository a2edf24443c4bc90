package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opener for config files
 * It can also be used to resolve include directives.
 */
public class FileConfigSource implements ConfigSource
{
	private final Path file;
	private final Path baseDir;
	private final Set visited;

	/**
	 * The root file is marked as visited from the start.
	 */
	public static FileConfigSource create(@NotNull Path file, @NotNull Path baseDir)
	{
		Set visited = new HashSet();
		visited.add(file);
		return new FileConfigSource(file, baseDir, visited);
	}

	/**
	 * Resolve included file.
	 *
	 * @param path    Include directive
	 * @param origin  Path to the config file
	 * @param baseDir Base dir for ~ paths
	 */
	public static @Nullable Path resolveInclude(@NotNull String path, @NotNull Path origin, @NotNull Path baseDir)
	{
		// Relative include paths resolve against the directory of the including file.
		Path parent = origin.getParent();
		Path expanded;

		if (path.startsWith("~" + "/")) {
			// ~/ is resolved against the base dir, everything else against the including file's directory.
			expanded = baseDir.resolve(path.substring(2));
		} else {
			expanded = parent.resolve(path);
		}

		// A missing or non-regular target yields null, and the caller treats that include as
		// absent.
		if (!Files.isRegularFile(expanded)) return null;
		return expanded;
	}

	private FileConfigSource(@NotNull Path file, @NotNull Path baseDir, @NotNull Set visited)
	{
		this.file = file;
		this.baseDir = baseDir;
		this.visited = visited;
	}

	@Override
	public @NotNull String describe()
	{
		return file.toString();
	}

	@Override
	public @NotNull InputStream openStream() throws IOException
	{
		return Files.newInputStream(file);
	}

	/**
	 * Resolve included file.
	 *
	 * @param path  Include directive path.
	 * @param depth Depth of the include.
	 */
	@Override
	public @Nullable ConfigSource include(@NotNull String path, int depth)
	{
		return includeFile(path, depth);
	}

	public @Nullable FileConfigSource includeFile(@NotNull String path, int depth)
	{
		Path include = resolveInclude(path, file, baseDir);
		if (include == null) return null;
		// Included sources share one visited set with the root and keep the same base dir for ~
		// paths.
		return new FileConfigSource(include, baseDir, visited);
	}

	@Override
	public @Nullable IncludeSettings readSettings(@NotNull String path, int depth) throws ConfigFileException
	{
		return IncludeSettings.parse(path, file, baseDir);
	}

}
