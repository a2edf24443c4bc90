package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the log model of a repository.
 */
public interface LogModelProvider {
	@NotNull
	LogModel getLogModel (@NotNull RepoRef repository);

	/** The root filters stored for the repository at the path. */
	@NotNull
	LogRootSettings getLogRootSettings (@NotNull Path repository);
}
