package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Interface to react to changing the path.
 */
public interface PathOpener {
	/**
	 * Opens a repository.
	 *
	 * @param repository     the repository to open
	 * @param path           the path of the repository to open
	 */
	void open(@NotNull RepoRef repository, @NotNull WorktreeRef path);
}
