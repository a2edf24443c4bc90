package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository a configuration is read for; conditional includes ({@code includeIf}) are checked against it.
 */
public final class ConfigScope
{
	public static @NotNull ConfigScope of(@NotNull Path gitDir)
	{
		return new ConfigScope(gitDir.toAbsolutePath().normalize());
	}

	private final Path gitDir;

	private ConfigScope(@NotNull Path gitDir)
	{
		this.gitDir = gitDir;
	}

	public @NotNull Path getGitDir()
	{
		return gitDir;
	}

	/**
	 * @return the short name of the checked out branch, or null for a detached HEAD
	 */
	public @Nullable String getBranch()
	{
		try {
			String head = Files.readString(gitDir.resolve("HEAD"), StandardCharsets.UTF_8).trim();
			String prefix = "ref: refs/heads/";
			return head.startsWith(prefix) ? head.substring(prefix.length()) : null;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof ConfigScope other && gitDir.equals(other.gitDir);
	}

	@Override
	public int hashCode()
	{
		return gitDir.hashCode();
	}

	@Override
	public String toString()
	{
		return gitDir.toString();
	}
}
