package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface CommandContext2 {
	@NotNull
	RepoRef getRepo();

	@NotNull
	ObjectIdFactory getConfig();

	@NotNull
	RepoProps getProps();

	static CommandContext2 create(@NotNull Path repoDir, @NotNull ObjectIdFactory config, @NotNull GitClient git) {
		return create(new ClientOptions(repoDir), config, git.createCommand());
	}

	static CommandContext2 create(@NotNull Path repoDir, @NotNull ObjectIdFactory config, @NotNull RepoProps props) {
		return create(new ClientOptions(repoDir), config, props);
	}

	static CommandContext2 create(@NotNull RepoRef repo, @NotNull ObjectIdFactory conf, @NotNull RepoProps props) {
		return new CommandContextImpl(repo, conf, props);
	}
}
