package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Output sinks of jobs for tests: they drop what the commands print; and a queue that runs the jobs at once.
 */
final class Sinks {

	private Sinks() {
	}

	@NotNull
	static CommandOutputSink output() {
		return new CommandOutputSink() {
			@Override
			public void printLine(@NotNull String line) {
			}

			@Override
			public void printError(@NotNull String line) {
			}

			@Override
			public OutputMode getOutputMode() {
				return OutputMode.NONE;
			}
		};
	}

	/** A repository queue that runs each job it is given at once, in the environment. */
	@NotNull
	static RefreshSink jobs(@NotNull CommandEnvironment environment) {
		return new RefreshSink() {
			@Override
			public void enqueueCommand(@NotNull RepositoryTask task) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void enqueueRepositoryCommand(@NotNull RepositoryCommand command) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void refreshChangedRoots(@NotNull Job job, @NotNull RefreshRequest request) {
				try {
					job.execute(environment, output(), ModelNotifier.NONE, Progress.NONE, CancelToken.NONE);
				} catch (GitException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			public boolean isBusy() {
				return false;
			}

			@Override
			public boolean isFileMonitorActive() {
				return false;
			}
		};
	}
}
