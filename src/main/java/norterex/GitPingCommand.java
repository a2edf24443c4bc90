/*
 * Checks that a remote location is reachable by listing its refs with the context's git client,
 * run in the context's repository path. On success it passes the refs to the handler; failures
 * propagate to the base class's execute, which reports them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class GitPingCommand extends RepositoryPingCommand {

    private final RemoteRefsHandler resultHandler;
    private final GitRepoContext gitRepoContext;

    public GitPingCommand(@NotNull Location location, @NotNull RemoteRefsHandler resultHandler,
                          @NotNull GitRepoContext gitRepoContext) {
        super(location);

        this.resultHandler = resultHandler;
        this.gitRepoContext = gitRepoContext;
    }

	@Override
	protected void doPing(Location location, Progress progress, CancelToken cancelToken) throws GitException {
		GitClient gitExecutable = gitRepoContext.getGitExecutable();
		// Output is captured rather than shown; a cancel through cancelToken surfaces as
		// CancelledException, which the base class ignores.
		RemoteRefs result = RepositoryUtils.runCommand(location, gitRepoContext.getRepoPath(), gitExecutable, OutputMode.CAPTURE, cancelToken);

		// Reached only when the listing succeeded, so the handler never sees a failed ping.
		resultHandler.onResult(location, result);
	}
}
