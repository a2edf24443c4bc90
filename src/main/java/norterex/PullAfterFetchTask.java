/*
 * A background task that writes the negation of autoUpdate under PULL_ALL_REMOTES in the
 * repository's git settings and saves them, which may throw ConfigFileException; it returns no
 * result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PullAfterFetchTask extends ClientRunner {
	final RepositoryGitSettings branch;
	final boolean autoUpdate;

	PullAfterFetchTask(PullAllRemotesAction owner, RepoRef repo, RepositoryGitSettings branch, boolean autoUpdate) {
		super(repo);
		this.branch = branch;
		this.autoUpdate = autoUpdate;
	}

	@Override
	public Result execute(@NotNull GitRepository repo, @NotNull Progress progress, @NotNull CancelToken cancel, @NotNull UiContext ui) throws ConfigFileException {
		branch.setEnabled(ConfigKey.PULL_ALL_REMOTES, !autoUpdate);
		branch.save();
		return null;
	}
}
