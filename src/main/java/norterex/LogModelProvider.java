package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the log model of a repository.
 */
@FunctionalInterface
public interface LogModelProvider {
	@NotNull
	LogModel getLogModel (@NotNull RepoRef repository);

	/** The root filters stored for the repository at the path. */
	@NotNull
	default LogRootSettings getLogRootSettings (@NotNull Path repository) {
		return getLogModel (() -> repository).getLogRootSettings (repository);
	}
}
