package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The configuration of a repository ({@code config} in its common directory on top of the user's files).
 */
public final class RepositoryConfig extends GitConfig
{
	public static @NotNull RepositoryConfig forGitDir(@NotNull Path commonDir, @NotNull RepositoryOptions options)
	{
		return new RepositoryConfig(ConfigFile.forGitDir(commonDir, toConfig(options)));
	}

	private RepositoryConfig(@NotNull ConfigFile file)
	{
		super(file);
	}
}
