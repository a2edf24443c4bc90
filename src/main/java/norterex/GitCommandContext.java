/*
 * Describes what a Git command runs with, a repository reference, an ObjectIdFactory and
 * RepoProps; every static factory ends in the RepoRef overload, which builds a CommandContextImpl.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface GitCommandContext {
	@NotNull
	RepoRef getRepo();

	@NotNull
	ObjectIdFactory getConfig();

	@NotNull
	RepoProps getProps();

	static GitCommandContext create(@NotNull Path repoDir, @NotNull ObjectIdFactory config, @NotNull GitClient git) {
		// The directory is wrapped in ClientOptions to act as the RepoRef, and the client's
		// createCommand result supplies the props.
		return create(new ClientOptions(repoDir), config, git.createCommand());
	}

	static GitCommandContext create(@NotNull Path repoDir, @NotNull ObjectIdFactory config, @NotNull RepoProps props) {
		return create(new ClientOptions(repoDir), config, props);
	}

	static GitCommandContext create(@NotNull RepoRef repo, @NotNull ObjectIdFactory conf, @NotNull RepoProps props) {
		return new CommandContextImpl(repo, conf, props);
	}
}
