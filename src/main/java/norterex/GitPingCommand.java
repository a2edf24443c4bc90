package norterex;

import org.jetbrains.annotations.NotNull;

public final class GitPingCommand extends RepositoryPingCommand {

    private final RemoteRefsHandler resultHandler;
    private final GitRepoContext repositoryInfo;

    public GitPingCommand(@NotNull Location repository, @NotNull RemoteRefsHandler resultHandler,
                          @NotNull GitRepoContext repositoryInfo) {
        super(repository);

        this.resultHandler = resultHandler;
        this.repositoryInfo = repositoryInfo;
    }

	@Override
	protected void doPing(Location repository, Progress progress, CancelToken cancelToken) throws GitException {
		GitClient gitExecutable = repositoryInfo.getGitExecutable();
		RemoteRefs result = RepositoryUtils.runCommand(repository, repositoryInfo.getRepoPath(), gitExecutable, OutputMode.CAPTURE, cancelToken);

		resultHandler.onResult(repository, result);
	}
}
