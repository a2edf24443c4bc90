package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Drops the cached commit data of a repository, e.g. after its commits were rewritten.
 */
final class RepositoryCaches {
	private RepositoryCaches () {
	}

	static void clear (@NotNull Path repository) {
		final Path gitDir = repository.resolve (".git");
		CacheRegistry.getInstance ().clear (CacheRegistry.keyOf (Files.isDirectory (gitDir) ? gitDir : repository));
	}
}
