package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the log model of a repository.
 */
@FunctionalInterface
public interface LogModelProvider {
	@NotNull
	LogModel getLogModel (@NotNull RepoRef repository);
}
