package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Run after a repository has been shown in the log window: notes the shown repository in the window log.
 */
final class LogViewNode implements Runnable {
	private final RepoRef repoRef;
	private final LogRefreshWorker refreshWorker;
	private final CommandEnvironment environment;

	LogViewNode (@NotNull RepoRef repoRef, @NotNull LogRefreshWorker refreshWorker, @NotNull CommandEnvironment environment) {
		this.repoRef = repoRef;
		this.refreshWorker = refreshWorker;
		this.environment = environment;
	}

	@Override
	public void run () {
		LogView.FRAME_LOG.debug ("Shown " + repoRef);
	}
}
