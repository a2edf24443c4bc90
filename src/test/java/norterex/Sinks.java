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

	/** A repository queue that runs each job and command it is given at once, in the environment, and handles their results. */
	@NotNull
	static RefreshSink jobs(@NotNull CommandEnvironment environment) {
		return jobs(environment, true);
	}

	/** The same, handling the jobs' results only if asked: a result that opens a dialog needs a display. */
	@NotNull
	static RefreshSink jobs(@NotNull CommandEnvironment environment, boolean handleJobResults) {
		return new RefreshSink() {
			@Override
			public void enqueueCommand(@NotNull RepositoryTask task) {
				// Only repository commands and jobs are run here; a plain task fails the test at
				// once.
				throw new UnsupportedOperationException();
			}

			@Override
			public void enqueueRepositoryCommand(@NotNull RepositoryCommand command) {
				try {
					// Runs on the calling thread, so the repository shows the command's effect as
					// soon as enqueue returns.
					final Result result = command.run(environment, Progress.NONE, CancelToken.NONE, () -> null);
					if (result != null) {
						result.handleSuccess(() -> null);
					}
				} catch (GitException | RequestCancelledException e) {
					// Rethrown unchecked, so a failing command fails the test that enqueued it.
					throw new IllegalStateException(e);
				}
			}

			@Override
			public void refreshChangedRoots(@NotNull Job job, @NotNull RefreshRequest request) {
				try {
					final Result result = job.execute(environment, output(), ModelNotifier.NONE, Progress.NONE, CancelToken.NONE);
					// Skipped when asked, for results that would open a dialog.
					if (result != null && handleJobResults) {
						result.handleSuccess(() -> null);
					}
				} catch (GitException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			public boolean isBusy() {
				// Never busy: every job has finished before its enqueue call returns.
				return false;
			}

			@Override
			public boolean isFileMonitorActive() {
				return false;
			}
		};
	}
}
